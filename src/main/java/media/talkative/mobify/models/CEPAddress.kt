/*
 * Fields default to empty strings, so a missing part never reads as null.
 */
package media.talkative.mobify.models

/**
 * The address the postcode service returns for a CEP.
 */
class CEPAddress {
    var state: String = ""
    var city: String = ""
    var street: String = ""
    var neighborhood: String = ""
}
