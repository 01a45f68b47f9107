package pt.carbo.mobile.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import pt.carbo.mobile.R;

/**
 * List adapter over the (_id, name) food rows of CarboDB.getFoodsToList and
 * getFoodsRecenlyToList: one row per food showing its name; the row id is the food id.
 */
public class CursorFoodListAdapter extends CursorAdapter {

    public CursorFoodListAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.adaptar_spinner_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.text_item)).setText(cursor.getString(1));
    }
}
