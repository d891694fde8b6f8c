/*
 * Lets the user pick a city from a list read from a bundled raw file, or take the located city in
 * MSystem.CITY with one button. allCities holds every parsed entry and is filled once in onCreate.
 * cities is the subset shown: the search box rebuilds it through filter, and CityAdapter and the
 * item click both read it. Each way of picking ends in choose, which stores the name under "city",
 * returns it as the "city" extra and closes the screen.
 */
package com.welritra.redwine.city.list.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.utils.ACache;
import com.welritra.redwine.utils.MSystem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市：选中后保存到 ACache "city"，并以结果码 103、extra "city" 返回
 */
public class CityList extends BaseFragmentActivity implements View.OnClickListener {

    public static final String TAG = "CityList";
    /** 选中城市的返回码（调用方以 102 请求） */
    public static final int RESULT_CITY = 103;

    private LayoutInflater mInflater;
    /** 全部城市：{拼音, 城市名} */
    private List<String[]> allCities = new ArrayList<String[]>();
    /**
     * Rows the list shows now, as references to the same arrays held in allCities. List positions
     * index this list, not allCities.
     */
    private List<String[]> cities = new ArrayList<String[]>();
    private CityAdapter adapter;

    @Override
    public String getMyTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_list);
        mInflater = LayoutInflater.from(this);

        ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
        back_Button.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text)).setText("选择城市");

        Button location_Button = (Button) findViewById(R.id.location_button);
        // With no located city the button is hidden and never gets a listener, so onClick can only
        // see location_button when MSystem.CITY is non-empty.
        if (TextUtils.isEmpty(MSystem.CITY)) {
            location_Button.setVisibility(View.GONE);
        } else {
            location_Button.setText("定位城市：" + MSystem.CITY);
            location_Button.setOnClickListener(this);
        }

        // Must run before addAll so the first screen shows every city. The adapter must also exist
        // before the TextWatcher below is added, because filter notifies it.
        readCities();
        cities.addAll(allCities);
        ListView city_ListView = (ListView) findViewById(R.id.city_list);
        adapter = new CityAdapter();
        city_ListView.setAdapter(adapter);
        city_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered list, so a tap after a search picks the row that
                // is shown. Index 1 is the city name.
                choose(cities.get(position)[1]);
            }
        });

        EditText search_EditText = (EditText) findViewById(R.id.search_edittext);
        search_EditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed so a key of only spaces counts as empty and brings back the full list.
                filter(s.toString().trim());
            }
        });
    }

    /**
     * 读取 raw/china_city：每行 "拼音,城市名"，# 开头为注释
     */
    private void readCities() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    getResources().openRawResource(R.raw.china_city), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Blank lines and '#' lines are skipped before splitting, so they never reach the
                // length check.
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] city = line.split(",");
                // Only lines with exactly one comma are kept: "beijing,北京" gives {"beijing","北京"},
                // while "a,b,c" or a line with no comma is dropped silently.
                if (city.length == 2) {
                    allCities.add(city);
                }
            }
            reader.close();
        } catch (IOException e) {
            // On a read error, the cities read before the failure stay in allCities and the screen
            // still opens with them.
            e.printStackTrace();
        }
    }

    /**
     * 按城市名或拼音查找
     */
    private void filter(String key) {
        cities.clear();
        for (String[] city : allCities) {
            // The name matches if it contains the key anywhere. The pinyin matches only if it
            // starts with the lower-cased key. So "Bei" matches "beijing", and "京" matches "北京".
            // The file order is kept.
            if (key.length() == 0 || city[1].contains(key)
                    || city[0].startsWith(key.toLowerCase())) {
                cities.add(city);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void choose(String city) {
        // Saved before finishing, so the cache holds the choice even if the caller ignores the
        // result.
        ACache.get(this).put("city", city);
        Intent intent = new Intent();
        intent.putExtra("city", city);
        setResult(RESULT_CITY, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_btn:
            finish();
            break;
        case R.id.location_button:
            // Sends back the located city text unchanged, not an entry from the file.
            choose(MSystem.CITY);
            break;
        default:
            break;
        }
    }

    class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever filter rebuilds the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.city_list_item, parent, false);
            }
            TextView alpha = (TextView) convertView.findViewById(R.id.alpha);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            // The group letter is the upper-cased first pinyin character. A header shows only when
            // it differs from the row above, so groups stay whole only if the file lists cities in
            // pinyin order. After a search, the first match of each letter gets the header.
            String letter = cities.get(position)[0].substring(0, 1).toUpperCase();
            // 每组首个城市上方显示首字母
            if (position == 0 || !cities.get(position - 1)[0].substring(0, 1).toUpperCase()
                    .equals(letter)) {
                alpha.setVisibility(View.VISIBLE);
                alpha.setText(letter);
            } else {
                alpha.setVisibility(View.GONE);
            }
            name.setText(cities.get(position)[1]);
            return convertView;
        }
    }
}
