// Stand-in for CityPickerView's CustomCityPicker: a dialog with three side-by-side lists (province, city, district) instead of wheels.
package com.lljjcoder.style.citycustome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lljjcoder.Interface.OnCustomCityPickerItemClickListener;
import com.lljjcoder.bean.CustomCityData;
import com.lljjcoder.citywheel.CustomConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomCityPicker {
    private final Context context;
    private CustomConfig config = new CustomConfig.Builder().build();
    private OnCustomCityPickerItemClickListener listener;

    public CustomCityPicker(Context context) {
        this.context = context;
    }

    public void setCustomConfig(CustomConfig config) {
        this.config = config;
    }

    public void setOnCustomCityPickerItemClickListener(OnCustomCityPickerItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows an AlertDialog of three single-choice ListViews in place of CityPickerView's popup of
     * scrolling wheels. Picking an item resets every lower level to its first entry and refills
     * those lists.
     */
    public void showCityPicker() {
        final ListView[] lists = new ListView[3];
        final int[] chosen = new int[3];
        LinearLayout columns = new LinearLayout(context);
        // The list height stands in for the wheel's visible rows at 48dp each: five rows at
        // density 2 give 480 pixels.
        int height = Math.round(config.getVisibleItemsCount() * 48 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < lists.length; i++) {
            final int level = i;
            lists[i] = new ListView(context);
            lists[i].setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            lists[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    chosen[level] = position;
                    for (int next = level + 1; next < lists.length; next++) {
                        chosen[next] = 0;
                    }
                    fill(lists, chosen, level + 1);
                }
            });
            columns.addView(lists[i], new LinearLayout.LayoutParams(0, height, 1));
        }
        fill(lists, chosen, 0);
        new AlertDialog.Builder(context)
                .setTitle(config.getTitle())
                .setView(columns)
                .setNegativeButton(config.getCancelText(), null)
                .setPositiveButton(config.getConfirmText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CustomCityData[] selected = selection(chosen);
                        if (selected[0] != null && listener != null) {
                            listener.onSelected(selected[0], selected[1], selected[2]);
                        }
                    }
                })
                .show();
    }

    // Shows the areas of every level from `from` on, for the areas chosen above them.
    private void fill(ListView[] lists, int[] chosen, int from) {
        for (int level = from; level < lists.length; level++) {
            List<String> names = new ArrayList<>();
            for (CustomCityData area : areas(chosen, level)) {
                names.add(area.getName());
            }
            lists[level].setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_activated_1, names));
            if (!names.isEmpty()) {
                lists[level].setItemChecked(chosen[level], true);
            }
        }
    }

    private List<CustomCityData> areas(int[] chosen, int level) {
        List<CustomCityData> areas = config.getCityData();
        for (int above = 0; above < level; above++) {
            if (chosen[above] >= areas.size()) {
                return Collections.emptyList();
            }
            areas = areas.get(chosen[above]).getList();
        }
        return areas;
    }

    // A level without areas (a city with no districts) repeats the area chosen above it.
    private CustomCityData[] selection(int[] chosen) {
        CustomCityData[] selected = new CustomCityData[3];
        for (int level = 0; level < selected.length; level++) {
            List<CustomCityData> areas = areas(chosen, level);
            if (chosen[level] < areas.size()) {
                selected[level] = areas.get(chosen[level]);
            } else if (level > 0) {
                selected[level] = selected[level - 1];
            }
        }
        return selected;
    }
}
