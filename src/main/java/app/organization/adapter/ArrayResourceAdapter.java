/*
 * Adapter over a typed array resource whose entries are themselves string array resources: element
 * 0 of each inner array serves as its key and element 1 as its shown label. getView and getItem
 * look up the inner array from the entry's resource id on each call, and positionOf searches the
 * keys to find a row. The first entry acts as a placeholder that collapses in the drop-down list.
 */
package app.organization.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ArrayResourceAdapter extends BaseAdapter
{
    LayoutInflater inflater;
    TypedArray typedArray;
    Context context;

    public ArrayResourceAdapter(TypedArray typedArray, Context context)
    {
        this.typedArray = typedArray;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Factory that obtains the TypedArray from the context's resources; the adapter keeps that
     * array for its whole lifetime.
     */
    public static ArrayResourceAdapter fromArrayResource(Context context, int arrayResourceID)
    {
        Resources resources = context.getResources();
        TypedArray typedArray = resources.obtainTypedArray(arrayResourceID);

        return new ArrayResourceAdapter(typedArray, context);
    }

    @Override
    public int getCount()
    {
        return typedArray.length();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // The first entry is a placeholder and is hidden in the drop-down list
        if(position == 0)
        {
            TextView dummyView = new TextView(context);
            dummyView.setVisibility(View.GONE);
            dummyView.setHeight(0);
            convertView = dummyView;
        }
        else
        {
            // null is passed so the hidden placeholder view is never recycled into a visible row;
            // BaseAdapter's default builds the row through getView.
            convertView = super.getDropDownView(position, null, parent);
        }

        return convertView;
    }

    /**
     * The inner array's resource id doubles as the row id; it is 0 when the entry is not a
     * resource reference.
     */
    @Override
    public long getItemId(int position)
    {
        return typedArray.getResourceId(position, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Inflates a fresh platform single-line row on every call instead of reusing convertView.
        convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);

        TextView textView = (TextView)convertView.findViewById(android.R.id.text1);

        int resID = typedArray.getResourceId(position, 0);
        // Entries without a resource id leave the text empty; otherwise the label is element 1, so
        // each inner array needs at least two items.
        if (resID > 0)
        {
            String[] itemList = context.getResources().getStringArray(resID);
            textView.setText(itemList[1]);
        }

        return convertView;
    }

    @Override
    public String[] getItem(int position)
    {
        String[] result = null;
        // Returns the whole inner array, key and label, or null when the entry has no resource id.
        int resID = typedArray.getResourceId(position, 0);
        if (resID > 0)
            result = context.getResources().getStringArray(resID);

        return result;
    }

    /**
     * Returns the position whose inner array has element 0 equal to data, or -1 when none matches,
     * including when data is null. The loop does not stop at a match, so duplicate keys resolve to
     * the last one; e.g. keys a, b, a with data a returns 2.
     */
    public int positionOf(String data)
    {
        int result = -1;
        int arrayLength = typedArray.length();
        for (int i = 0; i < arrayLength; i++)
        {
            int resID = typedArray.getResourceId(i, 0);
            if (resID > 0)
            {
                String[] itemList = context.getResources().getStringArray(resID);
                if (itemList[0].equals(data))
                    result = i;
            }
        }
        return result;

    }
}
