/*
 * Adapts a list of ElementSelectTheme entries to rows of a theme picker, each row showing a
 * FontAwesomeSolid circle tinted with the entry's colour string next to the entry's theme name.
 * The list given to the constructor is kept by reference and read directly for the count, the
 * items and each row.
 */
package com.drarirel.moviesvideoplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarirel.moviesvideoplayer.Elements.ElementSelectTheme;
import com.drarirel.moviesvideoplayer.R;
import com.drarirel.moviesvideoplayer.utils.FontAwesomeSolid;

import java.util.ArrayList;

public class AdapterPopupSelectTheme extends ArrayAdapter<ElementSelectTheme> {

    Context context;
    int layoutId;
    ArrayList<ElementSelectTheme> elementDashboardLists;

    public AdapterPopupSelectTheme(Context context, int layoutId, ArrayList<ElementSelectTheme> elementDashboardLists) {
        super(context, layoutId, elementDashboardLists);
        this.context = context;
        this.layoutId = layoutId;
        this.elementDashboardLists = elementDashboardLists;

    }

    @Override
    public int getCount() {
        // A null list makes size() throw; the exception is printed and the count falls back to 0.
        try {
            return elementDashboardLists.size();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Nullable
    public ElementSelectTheme getItem(int position) {
        return elementDashboardLists.get(position);
    }

    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        try {
            if (convertView == null) {
                // The context must be an Activity, because the inflater is taken from it. A
                // recycled row skips inflation and is refilled below.
                convertView = ((Activity) context).getLayoutInflater().inflate(this.layoutId, parent, false);
            }
            final ElementSelectTheme object = elementDashboardLists.get(position);

            FontAwesomeSolid circle = convertView.findViewById(R.id.fasElementPopupSelectThemeCircle);
            // parseColor accepts strings such as "#1C2939". An unparseable string throws, the
            // catch below prints it, and the name is then left unset for this row.
            circle.setTextColor(Color.parseColor(object.getColor()));

            TextView themeName = convertView.findViewById(R.id.tvElementPopupSelectThemeName);
            themeName.setText(object.getTheme_name());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
