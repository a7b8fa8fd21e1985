// Stand-in for a key/value spinner adapter library (not identified, no registry serves it), under
// the obfuscated name the app uses. The array resource lists string arrays, each [key, label]: the
// spinner shows the labels and its items are the String[] pairs, so item[0] is the key.
package h.a.a.c;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class a_2 extends ArrayAdapter<String[]> {

    private a_2(Context context, List<String[]> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public static a_2 a(Context context, int arrayRes) {
        List<String[]> items = new ArrayList<>();
        TypedArray array = context.getResources().obtainTypedArray(arrayRes);
        for (int i = 0; i < array.length(); i++) {
            items.add(context.getResources().getStringArray(array.getResourceId(i, 0)));
        }
        array.recycle();
        return new a_2(context, items);
    }

    /** The position of the item whose key is value, or 0 (the first item) when none has it. */
    public int a(String value) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i)[0].equals(value)) return i;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return label(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label(super.getDropDownView(position, convertView, parent), position);
    }

    private View label(View view, int position) {
        String[] item = getItem(position);
        ((TextView) view).setText(item[item.length > 1 ? 1 : 0]);
        return view;
    }
}
