/*
 * Feeds a ListView with a flat list of strings in which one-character entries are section letters
 * and longer entries are city names. getItemViewType classifies each entry by its length. getView
 * inflates the matching layout and tags a holder the first time, then reuses that holder from the
 * recycled view's tag. City rows hide their divider when the next entry is a letter, so the last
 * city in each section has no separator line.
 */
package com.lorleza.geek.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorleza.geek.app.R;
import com.lorleza.geek.app.core.AppContext;

import java.util.List;

/**
 * 城市名称列表Adapter
 *
 */
public final class CityListAdapter extends BaseAdapter {
    /**
     * Entries are rendered in list order: a one-character string such as "B" becomes a header, and
     * "Beijing" becomes a city row.
     */
    public List<String> cities;
    private final int TYPE_LETTER = 0;
    private final int TYPE_CITY = 1;
    private final int TYPE_OTHER = 2;

    public CityListAdapter(List<String> cities) {
        this.cities = cities;
    }

    @Override
    public final int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public final int getViewTypeCount() {
        // getItemViewType returns only the letter and city types, so only these two layouts are
        // ever inflated. ListView uses this count to keep a separate recycle pool for each type.
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        return cities.get(position).length() == 1 ? TYPE_LETTER : TYPE_CITY;
    }

    @Override
    public final Object getItem(int position) {

        return cities == null ? null : cities.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LetterHolder letterHolder = null;
        CityNameHolder cityHolder = null;

        int type = getItemViewType(position);

        View view = convertView;
        // A recycled view comes from the pool of the same view type, so its tag holds the holder
        // class that matches type.
        if (convertView == null) {
            switch (type) {
                case TYPE_LETTER :

                    letterHolder = new LetterHolder();
                    view = View.inflate(AppContext.getInstance().context, R.layout.item_city_first_letter,
                            null);
                    letterHolder.letter = (TextView) view.findViewById(R.id.tv_first_letter);
                    view.setTag(letterHolder);

                    break;
                case TYPE_CITY :

                    cityHolder = new CityNameHolder();
                    view = View.inflate(AppContext.getInstance().context, R.layout.item_city_name, null);
                    cityHolder.name = (TextView) view.findViewById(R.id.tv_city_name);
                    cityHolder.line = (TextView) view.findViewById(R.id.tv_line);
                    view.setTag(cityHolder);

                    break;
                case TYPE_OTHER :

                    break;
                default :
                    break;
            }
        } else {
            switch (type) {
                case TYPE_LETTER :

                    letterHolder = (LetterHolder) view.getTag();

                    break;
                case TYPE_CITY :

                    cityHolder = (CityNameHolder) view.getTag();

                    break;
                case TYPE_OTHER :

                    break;
                default :
                    break;
            }
        }

        String element = cities.get(position);
        switch (type) {
            case TYPE_LETTER :

                letterHolder.letter.setText(element);

                break;
            case TYPE_CITY :

                cityHolder.name.setText(element);

                // Divider check: for ["A","Anqing","Anshan","B"], Anqing keeps its line and Anshan
                // hides it because "B" follows. The final position has no next entry, so the line
                // keeps whatever visibility the view already had.
                int totalCount = cities.size();
                int nextPos = position + 1;
                if (nextPos < totalCount) {
                    element = cities.get(nextPos);
                    if (element.length() == 1) {
                        cityHolder.line.setVisibility(View.GONE);
                    } else {
                        cityHolder.line.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case TYPE_OTHER :

                break;
            default :
                break;
        }

        return view;

    }

    /**
     * Holders keep the looked-up child views in the row's tag, so findViewById runs once for each
     * inflated row.
     */
    final class LetterHolder {
        TextView letter;
    }

    final class CityNameHolder {
        TextView name;
        TextView line;
    }

}
