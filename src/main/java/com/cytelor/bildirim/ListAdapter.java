/*
 * Builds the notification list, where each row is a swipeable layout holding an icon, two titles,
 * a tap target and a delete button. getView recycles rows through a ViewHolder kept in the tag and
 * binds swipe state by item string through ViewBinderHelper. It then fills each row from the
 * stored record at the same position, reading the "bildirimler" store again for every row. A tap
 * records the position in the static kac that DetayActivity reads; delete rewrites both stores and
 * removes the item.
 */
package com.cytelor.bildirim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.io.IOException;
import java.util.List;

public class ListAdapter extends ArrayAdapter<String> {
    /**
     * Holds the position of the last tapped row. DetayActivity reads it as the record index once
     * the intent starts.
     */
    public static int kac;
    private final LayoutInflater mInflater;
    /**
     * Tracks whether each swipe layout is open or closed, keyed by the string passed to bind.
     */
    private final ViewBinderHelper binderHelper;

    public ListAdapter(Context context, List<String> objects) {
        super(context, R.layout.row_list, objects);
        mInflater = LayoutInflater.from(context);
        binderHelper = new ViewBinderHelper();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // ViewHolder pattern
        ViewHolder holder;

        // A new row is inflated and its child views are looked up once; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_list, parent, false);
            holder = new ViewHolder();
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            holder.textUst = (TextView) convertView.findViewById(R.id.txtUst);
            holder.textAlt = (TextView) convertView.findViewById(R.id.txtAlt);
            holder.deleteView = convertView.findViewById(R.id.delete_layout);
            holder.rel = (RelativeLayout) convertView.findViewById(R.id.rel);
            holder.swipeLayout = (SwipeRevealLayout) convertView.findViewById(R.id.swipe_layout);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String item = getItem(position);
        if (null != item) {

            // The item string is the key, so two identical items share one swipe state.
            binderHelper.bind(holder.swipeLayout, item);

            // The listener is attached again on every bind, so a recycled row opens the position
            // it now shows rather than the one it was created for.
            holder.rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    kac = position;
                    Intent intent = new Intent(getContext(), DetayActivity.class);
                    getContext().startActivity(intent);
                }
            });

            try {
                final String[] kayitlar = (MainActivity.oku("bildirimler").split("----"));
                for(int i=0;i<kayitlar.length;i++) {
                    kayitlar[i] = kayitlar[i].trim();
                }
                // The row position is used directly as the record index, so list items must be in
                // the same order as the records in the store.
                String[] satirlar = kayitlar[position].split("\n");
                for(int i=0;i<satirlar.length;i++) {
                    satirlar[i] = satirlar[i].trim();
                }


                holder.textUst.setText(satirlar[2].replaceAll("UstBaslik:",""));
                holder.textAlt.setText(satirlar[3].replaceAll("AltBaslik:",""));
                // Uses the same type-to-icon mapping as DetayActivity; other types set no icon.
                if(satirlar[4].contains("BildirimTip:k")){
                    holder.imgIcon.setImageResource(R.drawable.kirmizi);
                }
                else if(satirlar[4].contains("BildirimTip:t")){
                    holder.imgIcon.setImageResource(R.drawable.turuncu);
                }
                else if(satirlar[4].contains("BildirimTip:s")){
                    holder.imgIcon.setImageResource(R.drawable.sari);
                }


                // kayitlar was read during this bind, so the delete rewrites the store from that
                // snapshot.
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            // rewrite the records without the deleted entry; its id stays seen, so no fetch brings it back
                            String yeni_bildirimler = "";
                            String yeni_idler = "";
                            // Pieces of three characters or fewer, such as the empty piece after
                            // the final separator, are dropped. Each kept record is written back
                            // followed by a newline, "----" and a newline.
                            for (int i = 0; i < kayitlar.length; i++) {
                                if (i != position) {
                                    if (kayitlar[i].length() > 3)
                                        yeni_bildirimler += kayitlar[i] + "\n----\n";
                                }
                            }
                            try {
                                MainActivity.silyaz("bildirimler", yeni_bildirimler);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        try {
                            // Ids are stored one per line with "----" lines between them. This
                            // pass keeps every non-empty id line and writes them back in the same
                            // layout.
                            String[] idler = (MainActivity.oku("idler").split("\n"));

                            for (int i = 0; i < idler.length; i++) {
                                if (!idler[i].equals("----")) {
                                    if (idler[i].length() > 0)
                                        yeni_idler += idler[i] + "\n----\n";
                                }
                            }
                                MainActivity.silyaz("idler", yeni_idler);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Removing the item from the adapter refreshes the list. Because the store
                        // was already rewritten without that record, positions match record
                        // indexes again.
                        ListAdapter.this.remove(item);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return convertView;
    }

    /**
     * Delegates to ViewBinderHelper so that open rows survive activity recreation when the host
     * passes its Bundle through.
     */
    public void saveStates(Bundle outState) {
        binderHelper.saveStates(outState);
    }

    public void restoreStates(Bundle inState) {
        binderHelper.restoreStates(inState);
    }


    private class ViewHolder {
        ImageView imgIcon;
        TextView textUst;
        TextView textAlt;
        View deleteView;
        RelativeLayout rel;
        SwipeRevealLayout swipeLayout;
    }
}
