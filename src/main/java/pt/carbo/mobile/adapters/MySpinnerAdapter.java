/*
 * Adapts two parallel lists to a spinner. The string list supplies the count, the items and the
 * row text, and the optional integer list supplies the row ids. Rows are inflated once and then
 * reused through a holder kept in the view tag.
 */
package pt.carbo.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pt.carbo.mobile.R;

public class MySpinnerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Row texts. Its size is the adapter count, so it must not be null.
     */
    private ArrayList<String> itens;
    /**
     * May be null; otherwise it needs at least as many entries as itens, because getItemId indexes
     * it by position.
     */
    private ArrayList<Integer> itemIDs;

    private static final int LAYOUT_ITEM = R.layout.adaptar_spinner_item;

    public MySpinnerAdapter(Context c, ArrayList<Integer> ids, ArrayList<String> values) {
        super();
        itens = values;
        itemIDs = ids;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // A recycled view already carries its holder in the tag, so findViewById runs only for
        // newly inflated rows.
        if(convertView == null){
            convertView = inflater.inflate(LAYOUT_ITEM, parent, false);
            holder = new ItemViewHolder();

            //Views
            holder.tv_text = (TextView) convertView.findViewById(R.id.text_item);

            convertView.setTag(holder);
        }else{
            holder = (ItemViewHolder) convertView.getTag();
        }
        convertView.setVisibility(View.VISIBLE);

        holder.tv_text.setText(itens.get(position));

        return convertView;
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public Object getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {

        // With ids given, position 2 returns itemIDs.get(2) widened to long; without them it
        // returns 2.
        return itemIDs != null ? itemIDs.get(position) : position;
    }

    private static class ItemViewHolder{
        protected TextView tv_text;
    }

}
