/*
 * Shows a live list of call-to-action records in a spinner, reading each row's name from the query
 * results kept in this adapter rather than from the parent's copy. getCount, getItem and getCta
 * all index those same results, so spinner positions follow the query's order. The closed spinner
 * reuses its row through a holder stored in the view's tag, while the drop-down list inflates a
 * new row on every call.
 */
package com.evberen.riteforge.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evberen.riteforge.R;
import com.evberen.riteforge.realm.RealmCTA;

import io.realm.RealmResults;

public class CtaSpinnerAdapter extends ArrayAdapter {
    /**
     * Backing results that every count and lookup in this class reads.
     */
    private RealmResults<RealmCTA> ctas;
    private Context context;

    public CtaSpinnerAdapter(@NonNull Context context, int viewResourceId, @NonNull RealmResults<RealmCTA> objects) {
        super(context, viewResourceId, objects);
        this.context = context;
        this.ctas = objects;
    }

    public RealmCTA getCta(int pos) {
        return ctas.get(pos);
    }



    @Override
    public int getCount() {
        return ctas.size();
    }

    @Override
    public Object getItem(int position) {
        return getCta(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an id follows the slot and not the record if the
        // results change order.
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // convertView is ignored and a new row is inflated each time, and the name is read with no
        // null check, unlike getView.
        convertView = inflater.inflate(R.layout.layout_spinner_item, parent, false);
        TextView textView = convertView.findViewById(R.id.text1);
        textView.setText(ctas.get(position).realmGet$name());
        return convertView;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.layout_spinner_item, parent, false);
            textView = convertView.findViewById(R.id.text1);
            // The holder saved in the tag is what the else branch reads back when the spinner
            // hands in a recycled view.
            convertView.setTag(new ViewHolder(textView));
        }
        else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            textView = viewHolder.textView;
        }

        // A null entry leaves the text untouched, so a recycled row keeps showing the name it had
        // before.
        if(ctas.get(position)!=null)
        {
            textView.setText(ctas.get(position).realmGet$name());
        }

        return convertView;
    }

    private static class ViewHolder {
        final TextView textView;

        ViewHolder(TextView textView) {
            this.textView = textView;
        }
    }

}
