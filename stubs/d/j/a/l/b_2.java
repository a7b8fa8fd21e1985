// Stand-in for PickImage's IPickResult (com.vansuita.pickimage, which no registry serves), under
// the obfuscated name the app uses: the listener that receives the picked image.
package d.j.a.l;

public interface b_2 {
    void onPickResult(d.j.a.f.a_2 result);
}
