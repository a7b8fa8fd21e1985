// Stand-in for PickImage's PickSetup (com.vansuita.pickimage, which no registry serves), under the
// obfuscated name the app uses. The app only ever passes the default setup.
package d.j.a.g;

/**
 * Holds no options, unlike PickSetup.
 */
public class a_2 {
}
