package com.valretec.adan.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.valretec.adan.R;
import com.valretec.adan.adapters.CityAdapter;
import com.valretec.adan.adapters.CountryAdapter;
import com.valretec.adan.models.City;
import com.valretec.adan.models.Country;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.helper.LocationHelper;

import java.util.ArrayList;

/**
 * Manual location search in two steps with one search field: first the countries, then, once
 * CountryAdapter reports a country, the cities of that country, 70 a page, the next page loaded
 * when the list is scrolled to its end. CityAdapter reports the chosen city. Back from the cities
 * returns to the countries.
 */
public class SearchManualLocationActivity extends Activity {

    // Size of a findCityByCountry page: a shorter page means there is no next one.
    private static final int CITY_PAGE_SIZE = 70;

    private EditText searchEditText;
    private ListView locationListView;
    private LocationHelper locationHelper;
    private ArrayList<Country> countryArrayList = new ArrayList<>();
    private ArrayList<City> cityArrayList = new ArrayList<>();
    private CityAdapter cityAdapter;
    /**
     * Null while the countries are listed.
     */
    private Country selectedCountry;
    private int cityPage = 1;
    private boolean hasNextCityPage = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_manual_location);
        setFinishOnTouchOutside(false);

        locationHelper = new LocationHelper(this);
        searchEditText = findViewById(R.id.et_search_location);
        locationListView = findViewById(R.id.list_view_location);
        locationListView.setEmptyView(findViewById(R.id.tv_empty_location));

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (selectedCountry == null) {
                    showCountries();
                } else {
                    showCities();
                }
            }
        });

        locationListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (selectedCountry != null && hasNextCityPage && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextCityPage();
                }
            }
        });

        showCountries();
    }

    private String getQuery() {
        return searchEditText.getText().toString().trim();
    }

    private void showCountries() {
        countryArrayList = locationHelper.getAllCountry(1, getQuery());
        locationListView.setAdapter(new CountryAdapter(this, countryArrayList));
    }

    private void showCities() {
        cityPage = 1;
        cityArrayList = locationHelper.findCityByCountry(selectedCountry.getCountryCode(), cityPage, getQuery());
        hasNextCityPage = cityArrayList.size() == CITY_PAGE_SIZE;
        cityAdapter = new CityAdapter(this, cityArrayList);
        locationListView.setAdapter(cityAdapter);
    }

    private void loadNextCityPage() {
        cityPage++;
        ArrayList<City> nextPage = locationHelper.findCityByCountry(selectedCountry.getCountryCode(), cityPage, getQuery());
        hasNextCityPage = nextPage.size() == CITY_PAGE_SIZE;
        cityArrayList.addAll(nextPage);
        cityAdapter.notifyDataSetChanged();
    }

    /**
     * Called by CountryAdapter: lists the cities of that country, with the search field cleared.
     */
    public void getSelectedCountry(Country country) {
        selectedCountry = country;
        searchEditText.setHint(R.string.hint_search_city);
        // setText notifies the text watcher even when the field was already empty, so this
        // loads the first page of cities.
        searchEditText.setText("");
    }

    /**
     * Called by CityAdapter with the chosen city.
     */
    public void getSelectedCity(City city) {
        SearchLocationDialog.saveSelectedCity(this, city);
    }

    @Override
    public void onBackPressed() {
        if (selectedCountry != null) {
            selectedCountry = null;
            searchEditText.setHint(R.string.hint_search_country);
            // Reloads the countries through the text watcher.
            searchEditText.setText("");
        } else {
            super.onBackPressed();
        }
    }
}
