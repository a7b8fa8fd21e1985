// Part of the stand-in for the contacts helper library (not identified, no registry serves it), whose
// other pieces the tree keeps as app.contacts.export.ContactExporter and app.matching.ValueMatchers.
package app.contacts.library.core.model;

public class Organization {
    private String company = "";
    private String title = "";

    public String getCompany() {
        return company;
    }

    public String getTitle() {
        return title;
    }
}
