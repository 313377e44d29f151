/*
 * Builds a two-level country and genre filter over a section's channels and feeds the chosen
 * genre's items to the ChannelBrowsingView. setSection hands the section to the browsing view,
 * parses each child's comma-separated KEYWORDS into CountryHolder and GenreHolder groups, then
 * fills the country list and wires the two list click handlers. Choosing a country loads its genre
 * names and selects its first genre; choosing a genre pushes that genre's items to the browsing
 * view. List visibility and the last chosen country and genre persist in default
 * SharedPreferences, and setFocusToItem restores them, so setAddress should come first for the
 * address-prefixed keys to apply.
 */
package com.eldelin.fuugo.coremobile.ui.player.tv;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.AppResources.AppColorRes;
import com.eldelin.fuugo.coremobile.AppResources.AppDrawableRes;
import com.eldelin.fuugo.coremobile.AppResources.AppIdRes;
import com.eldelin.fuugo.coremobile.ui.adapter.TextListAdapter;
import com.eldelin.fuugo.coremobile.ui.sections.SectionView.MediaItemSelectionListener;

import java.util.ArrayList;
import java.util.Vector;

@Deprecated
@SuppressWarnings(value={"deprecation", "ucd"})
public class ChannelSelector extends LinearLayout {
    private ChannelBrowsingView channelBrowsingView;
    private ListView level1List, level2List;
    private TextListAdapter level1Adapter, level2Adapter;
    private ImageButton showLevel1Button, showLevel2Button;
    // Rebuilt by parseCategories2 on every setSection; index i matches row i of level1Adapter
    // because getCountryNames reads it in the same order, which the country click handler relies
    // on.
    private Vector<CountryHolder> countries = new Vector<CountryHolder>();
    // Null until selectCountry2 runs; the genre list click handler reads its genres, so a genre
    // click needs a country chosen first.
    private CountryHolder selectedCountry = null;
    private GenreHolder selectedGenre = null;
    // Cleared only when the section has no country keywords; it gates the country button and the
    // stored country-list visibility.
    private boolean countryFilterEnabled = true;
    // Set during parsing: true once any genre keyword is found, and in the no-country case equal
    // to whether one was found.
    private boolean genreFilterEnabled = true;
    // Prefix for the stored country and genre selection keys, so each address keeps its own
    // choice.
    private String address = "";

    public ChannelSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Child views exist only after inflation, so the lists, adapters and buttons are looked up and
    // wired here; setSection and the other public methods assume this has run.
    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        level1List = (ListView) findViewById(AppIdRes.level1List);
        level2List = (ListView) findViewById(AppIdRes.level2List);
        channelBrowsingView = (ChannelBrowsingView) findViewById(AppIdRes.channelBrowsingView);
        channelBrowsingView.setBackgroundSelector(AppDrawableRes.selector_channel);

        level1Adapter = new TextListAdapter(getContext());
        level1List.setAdapter(level1Adapter);
        level2Adapter = new TextListAdapter(getContext());
        level2List.setAdapter(level2Adapter);

        // One focused-item colour is shared by both list adapters and the browsing view's
        // activation text.
        int listColor = getContext().getResources().getColor(AppColorRes.selector_media_item_focused);
        level1Adapter.setTextColor(listColor);
        level2Adapter.setTextColor(listColor);
        channelBrowsingView.setActivationTextColor(listColor);

        channelBrowsingView.setHeadersVisible(true);
        attachFocusListeners();
        setupButtons();
    }

    // Swaps each list's row background between two drawables as the list gains or loses focus;
    // notifyDataSetChanged is needed so rows already on screen are redrawn with the new
    // background.
    private void attachFocusListeners() {
        level1List.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    level1Adapter.setItemBackground(AppDrawableRes.selector_channel); //reusing
                    level1Adapter.notifyDataSetChanged();
                } else {
                    level1Adapter.setItemBackground(AppDrawableRes.selector_channel_hack);
                    level1Adapter.notifyDataSetChanged();
                }
            }
        });
        level2List.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    level2Adapter.setItemBackground(AppDrawableRes.selector_channel); //reusing
                    level2Adapter.notifyDataSetChanged();
                } else {
                    level2Adapter.setItemBackground(AppDrawableRes.selector_channel_hack);
                    level2Adapter.notifyDataSetChanged();
                }
            }
        });

        // The browsing view gets the same focused and unfocused drawable pair as the two lists.
        channelBrowsingView.setFocusIndexes(AppDrawableRes.selector_channel, AppDrawableRes.selector_channel_hack);
    }

    private void setupButtons() {
        showLevel1Button = (ImageButton) findViewById(AppIdRes.show_level1_button);
        showLevel1Button.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if(level1List.isShown()) {
                    hideLevel1();
                } else {
                    showLevel1();
                }
            }
        });

        showLevel2Button = (ImageButton) findViewById(AppIdRes.show_level2_button);
        // Pressing the genre button always collapses the country list first, then toggles the
        // genre list, so this button never leaves the country list showing.
        showLevel2Button.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if(level1List.isShown()) {
                    hideLevel1();
                }
                if(level2List.isShown()) {
                    hideLevel2();
                } else {
                    showLevel2();
                }
            }
        });
    }
    // Each show or hide also moves focus and records the choice, so the next setSection reopens
    // the same lists.
    private void showLevel1() {
        level1List.setVisibility(VISIBLE);
        level1List.requestFocus();
        storeBooleanPreference("show-country", true);
    }
    private void hideLevel1() {
        level1List.setVisibility(GONE);
        // Focus passes to the genre list rather than staying on a view that is now gone.
        level2List.requestFocus();
        storeBooleanPreference("show-country", false);
    }
    private void showLevel2() {
        level2List.setVisibility(VISIBLE);
        // The country button appears only when the section had country keywords.
        if(countryFilterEnabled) {
            showLevel1Button.setVisibility(VISIBLE);
        }
        level2List.requestFocus();
        storeBooleanPreference("show-genre", true);
    }
    private void hideLevel2() {
        level2List.setVisibility(GONE);
        // Hiding genres also hides the country button; focus drops back to the browsing view.
        showLevel1Button.setVisibility(GONE);
        channelBrowsingView.requestFocus();
        storeBooleanPreference("show-genre", false);
    }

    // commit writes synchronously on the calling thread and its success result is ignored.
    private void storeBooleanPreference(String attribute, boolean value) {
        SharedPreferences local = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = local.edit();
        editor.putBoolean(attribute, value);
        editor.commit();
    }
    private void storeStringPreference(String attribute, String value) {
        Log.i("ChannelSelector", "storeUserPreference() - " + attribute + ", " + value);
        SharedPreferences local = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = local.edit();
        editor.putString(attribute, value);
        editor.commit();
    }

    // Both the filter flag and the stored flag must be true; with no stored value the list starts
    // hidden.
    private boolean isCountryShown() {
        if(countryFilterEnabled) {
            SharedPreferences local = PreferenceManager.getDefaultSharedPreferences(getContext());
            return local.getBoolean("show-country", false);
        } else {
            return false;
        }
    }
    private boolean isGenreShown() {
        if(genreFilterEnabled) {
            SharedPreferences local = PreferenceManager.getDefaultSharedPreferences(getContext());
            return local.getBoolean("show-genre", false);
        } else {
            return false;
        }
    }
    // Key is address plus "/country", written by selectCountry2; returns empty when nothing is
    // stored.
    private String getPreviouslySelectedCountryName() {
        String attribute = address + "/country";
        SharedPreferences local = PreferenceManager.getDefaultSharedPreferences(getContext());
        return local.getString(attribute, "");
    }
    // Matches by exact name via compareTo; returns null when the stored name is not among the
    // current countries, for example after a different section was parsed.
    private CountryHolder getPreviouslySelectedCountry() {
        String attribute = getPreviouslySelectedCountryName();
        for(CountryHolder country : countries) {
            if(country.name.compareTo(attribute) == 0) {
                return country;
            }
        }
        return null;
    }
    private String getPreviouslySelectedGenreName() {
        String attribute = address + "/genre";
        SharedPreferences local = PreferenceManager.getDefaultSharedPreferences(getContext());
        return local.getString(attribute, "");
    }
    // Searches only the given country's genres, so a genre stored while another country was chosen
    // is not found; a null country gives null.
    private GenreHolder findPreviouslySelectedGenre(CountryHolder country) {
        if(country != null) {
            String attribute = getPreviouslySelectedGenreName();
            for(GenreHolder genre : country.genres) {
                if(genre.name.compareTo(attribute) == 0) {
                    return genre;
                }
            }
        }
        return null;
    }
    //TODO - not a very simple method, since it populates content.. SOC that!
    public void setSection(Section section) {
        Log.i("ChannelSelector", "setSection() - " + section);
        channelBrowsingView.setSection(section);
        parseCategories2(section.getChildren());

        if(!countries.isEmpty()) {
            level1Adapter.setItems(getCountryNames());
            level1List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectCountry2(countries.get(position));
                }
            });
            if(isCountryShown()) {
                level1List.setVisibility(VISIBLE);
            }
            if(genreFilterEnabled) {
                level2List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Row position maps to the genre at the same index because CountryHolder
                        // keeps genres and genreNames in step.
                        selectGenre2(selectedCountry.genres.get(position));
                    }
                });
                if(isGenreShown()) {
                    level2List.setVisibility(VISIBLE);
                    showLevel2Button.setVisibility(VISIBLE);
                    if(countryFilterEnabled) {
                        showLevel1Button.setVisibility(VISIBLE);
                    }
                }
            } else {
                showLevel2Button.setVisibility(GONE);
            }
        } else {
            showLevel2Button.setVisibility(GONE);
        }
        channelBrowsingView.requestFocus();
    }
    // Loads the country's genre names into the genre list and selects its first genre, which is
    // the token_all genre for every holder except the "unknown" one; every holder built by parsing
    // has at least one genre, so firstElement has something to return. The country key is stored
    // after the first genre's key, so both keys end up updated.
    private void selectCountry2(CountryHolder country) { //must contain only those items of the current country
        Log.i("ChannelSelector", "selectCountry() - " + country);
        this.selectedCountry = country;
        level1Adapter.setSelectedItem(selectedCountry.name);
        level2Adapter.setItems(selectedCountry.genreNames);
        selectGenre2(selectedCountry.genres.firstElement());
        storeStringPreference(address + "/country", country.name);
    }
    // Pushes the genre's items to the browsing view and stores the genre name under address plus
    // "/genre".
    private void selectGenre2(GenreHolder genre) {
        Log.i("ChannelSelector", "selectGenre() - " + genre);
        this.selectedGenre = genre;
        level2Adapter.setSelectedItem(selectedGenre.name);
        channelBrowsingView.setData(selectedGenre.items);
        storeStringPreference(address+"/genre", genre.name);
    }
    // A key counts as a country or genre key when it contains that word, and its name is the text
    // after the first colon, e.g. "genre:News" gives News. Example: A "country:FR,genre:News", B
    // "country:FR,genre:Sport", C "genre:News" gives countries all (all, News, Sport) and FR (all,
    // News, Sport); the all-country reuses FR's genre holders, and C, outside every FR genre,
    // lands in an "unknown" country. Without any country key, one placeholder country holds every
    // genre instead.
    private void parseCategories2(Vector<ContentItem> items) {
        countries.clear();
        String token_all = getContext().getString(AppResources.AppStringRes.all);
        ArrayList<String> countryNames = parseCountries2(items);

        if(!countryNames.isEmpty()) {
            //Order: 1. Add special "all" country
            CountryHolder countryAll = new CountryHolder(token_all);
            countries.add(countryAll);
            //2. create special "all" genre for all items
            GenreHolder genreAll = new GenreHolder(token_all, new Vector<ContentItem>());
            countryAll.addGenre(genreAll);

            //3. we add all country where each is a row
            for(String country : countryNames) {
                CountryHolder current = new CountryHolder(country);
                //4. for each country, we have a genre "all"
                GenreHolder gh = new GenreHolder(token_all, new Vector<ContentItem>());
                current.addGenre(gh);
                //5. then we parse all items for the given country
                Vector<ContentItem> allitems = filterByCountry(items, country);
                ArrayList<String> headers = new ArrayList<String>();
                for(ContentItem item : allitems) {
                    String keywords = item.getProperty(ContentItem.MetadataKey.KEYWORDS);
                    // Items lacking a genre key join no genre here, and so end up in the unknown
                    // country via fixMissingKeywords2.
                    String[] splitKeys = keywords.split(",");
                    //6. in each country we add the appropriate category
                    if(keywords.contains("genre")) {
                        for(String k : splitKeys) {
                            if(k.contains("genre")) {
                                String hdr = k.substring(k.indexOf(":")+1);
                                // headers is per country, so the same genre under two countries
                                // makes two holders, both added to the all-country, whose genre
                                // list can then show that name twice.
                                if(!headers.contains(hdr)) {
                                    headers.add(hdr);
                                    Vector<ContentItem> gitems = filterByGenre(allitems, hdr);
                                    GenreHolder genreH = new GenreHolder(hdr, gitems);
                                    current.addGenre(genreH);
                                    countryAll.addGenre(genreH);
                                    // addItems skips items already present by equals, so an item
                                    // with two genres appears once in each "all" genre.
                                    gh.addItems(gitems);
                                    genreAll.addItems(gitems);
                                    genreFilterEnabled = true;
                                }
                            }
                        }
                    }
                }
                countries.add(current);
            }

            // Runs after all holders exist, since it checks every country for each item.
            fixMissingKeywords2(items);
        } else {
            Log.i("ChannelSelector", "parseCategories() - no countries!");
            //1. prepare data holder and "all" virtual country
            CountryHolder country = new CountryHolder("placeholder");
            countries.add(country);
            // Only the placeholder and a possible unknown country exist in this branch; with this
            // flag false, the country button and the stored country visibility stay off.
            countryFilterEnabled = false;

            //2. add a general "all" genre
            GenreHolder all = new GenreHolder(token_all, new Vector<ContentItem>());
            country.addGenre(all);
            boolean found = false;

            ArrayList<String> genreNames = new ArrayList<String>();
            for(ContentItem item : items) {
                String keywords = item.getProperty(ContentItem.MetadataKey.KEYWORDS);
                String[] keys = keywords.split(",");
                for(String key : keys) {
                    //3. parsing only for genres
                    if(key.contains("genre")) {
                        String genreName = key.substring(key.indexOf(":")+1);
                        if(!genreNames.contains(genreName)) {
                            genreNames.add(genreName);
                            Vector<ContentItem> gitems = filterByGenre(items, genreName);
                            GenreHolder genrenew = new GenreHolder(genreName, gitems);
                            country.addGenre(genrenew);
                            all.addItems(gitems);

                            found = true;
                        }
                    }
                }
            }

            fixMissingKeywords2(items);

            // Genre filtering is on only if at least one genre key was found.
            genreFilterEnabled = found;
        }
        printCategories2();
    }
    //this is a special step to fix missing keywords, by associating items to the warning country and category
    private void fixMissingKeywords2(Vector<ContentItem> items) {
        Vector<ContentItem> missing = new Vector<ContentItem>();
        for(ContentItem item : items) {
            boolean found = false;
            for(CountryHolder country : countries) {
                found |= country.containsItem(item);
            }
            if(!found && !missing.contains(item)){
                missing.add(item);
            }
        }
        if(!missing.isEmpty()) {
            CountryHolder holder = new CountryHolder("unknown");
            holder.addGenre(new GenreHolder("unknown", missing));
            countries.add(holder);
        }

        for(ContentItem item : missing) {
            Log.w("ChannelSelector", "fixMissingKeywords() - WARNING - item doesn't belong anywhere: " + item);
        }
    }
    // Collects distinct country names in first-seen order, which sets the country row order after
    // the all-country.
    private ArrayList<String> parseCountries2(Vector<ContentItem> items) {
        ArrayList<String> result = new ArrayList<String>();
        Log.i("ChannelSelector", "parseCountries()");
        for(ContentItem item : items) {
            String keywords = item.getProperty(ContentItem.MetadataKey.KEYWORDS);
            Log.i("ChannelSelector", "... " + keywords);
            String[] keys = keywords.split(",");
            for(String key : keys) {
                if(!key.contains("country")) continue;
                String countryName = key.substring(key.indexOf(":")+1);
                if(!result.contains(countryName)) {
                    result.add(countryName);
                }
            }
        }
        return result;
    }
    private void printCategories2() {
        Log.i("ChannelSelector", "printCategories()");
        for(CountryHolder country : countries) {
            Log.i("ChannelSelector", "... " + country.name);
            for(GenreHolder genre: country.genres) {
                Log.i("ChannelSelector", "... ... " + genre.name);
                for(ContentItem item : genre.items) {
                    Log.i("ChannelSelector", "... ... ... " + item);
                }
            }
        }
    }
    // Keeps items whose country name equals header exactly; case and surrounding spaces count,
    // since keys are not trimmed, and a key without a colon yields the whole key because indexOf
    // returns -1.
    private Vector<ContentItem> filterByCountry(Vector<ContentItem> items, String header) {
        Vector<ContentItem> result = new Vector<ContentItem>();
        for(ContentItem item : items) {
            String keywords = item.getProperty(ContentItem.MetadataKey.KEYWORDS);
            String[] splitKeys = keywords.split(",");
            for(String k : splitKeys) {
                if(!k.contains("country")) continue;
                String name = k.substring(k.indexOf(":")+1);
                if(name.compareTo(header) == 0) {
                    result.add(item);
                }
            }
        }
        return result;
    }
    // Same matching as filterByCountry but on genre keys; used both per country and over the whole
    // section.
    private Vector<ContentItem> filterByGenre(Vector<ContentItem> items, String header) {
        Vector<ContentItem> result = new Vector<ContentItem>();
        for(ContentItem item : items) {
            String[] k2 = item.getProperty(ContentItem.MetadataKey.KEYWORDS).split(",");
            for(String s : k2) {
                if(!s.contains("genre")) continue;
                String name = s.substring(s.indexOf(":")+1);
                if(name.compareTo(header) == 0) {
                    result.add(item);
                }
            }
        }
        return result;
    }
    // Same order as countries, so list row positions map straight back to holders.
    private Vector<String> getCountryNames() {
        Vector<String> result = new Vector<String>();
        for(CountryHolder holder : countries) {
            result.add(holder.name);
        }
        return result;
    }
    public void setMediaItemSelectionListener(MediaItemSelectionListener listener) {
        channelBrowsingView.setMediaItemSelectionListener(listener);
    }
    // The stored genre is looked up only in the stored country; if that country is gone, the
    // item's own country is used and its first genre stays selected. selectCountry2 runs before
    // selectGenre2 because it replaces the genre list and selects the first genre, which the
    // stored genre then overrides. If no country is found, the selection is left unchanged.
    public void setFocusToItem(ContentItem item) {
        Log.i("ChannelSelector", "setFocusToItem() - " + item);
        channelBrowsingView.setFocusToItem(item);

        CountryHolder previousCountry = getPreviouslySelectedCountry();
        GenreHolder previousGenre = findPreviouslySelectedGenre(previousCountry);
        if(previousCountry == null) {
            previousCountry = findCountryFor2(item);
        }
        if(previousCountry != null) {
            selectCountry2(previousCountry);
            if(previousGenre != null) {
                selectGenre2(previousGenre);
            }
        }
    }
    // Returns the first country in list order with any genre holding an item of the same numeric
    // id; since the all-country or placeholder comes first, it wins whenever the item has a genre.
    private CountryHolder findCountryFor2(ContentItem item) { //TODO: can we avoid looping all items?
        for(CountryHolder hdr : countries) {
            for(GenreHolder catg : hdr.genres) { //we assume the header is the category
                for(ContentItem find : catg.items) {
                    if(find.getNumericId() == item.getNumericId()) {
                        return hdr;
                    }
                }
            }
        }
        Log.w("ChannelSelector", "findCountryFor() - WARNING - unable to find CountryHolder: " + item + ", " + item.getProperty(ContentItem.MetadataKey.KEYWORDS));
        return null;
    }
    // Shows the selected genre's items again, or resets the browsing view when no genre has been
    // chosen yet.
    public void refreshItems() {
        if(selectedGenre != null) {
            channelBrowsingView.showItems(selectedGenre.items);
        } else {
            channelBrowsingView.reset();
        }
    }
    public void clearItems() {
        channelBrowsingView.refresh();
    }
    public void setAddress(String address) {
        this.address = address;
    }
    // Named group of items; the vector passed in is kept and later grown by addItems, and one
    // holder can be shared by a country and the all-country.
    private static class GenreHolder {
        private final String name;
        private final Vector<ContentItem> items;

        private GenreHolder(String name, Vector<ContentItem> items) {
            this.name = name;
            this.items = items;
        }
        @Override public String toString() {
            return "GenreHolder@name="+name;
        }
        /**
         * Matches by numeric id, unlike addItems which uses equals.
         */
        private boolean containsItem(ContentItem fmi) {
            for(ContentItem item : items) {
                if(item.getNumericId() == fmi.getNumericId()) {
                    return true;
                }
            }
            return false;
        }
        private void addItems(Vector<ContentItem> items) {
            for(ContentItem item : items) {
                if(!this.items.contains(item))
                    this.items.add(item);
            }
        }
    }
    // genres and genreNames grow together in addGenre, so index i of genreNames names the genre at
    // index i.
    private static class CountryHolder {
        private Vector<GenreHolder> genres = new Vector<GenreHolder>();
        private Vector<String> genreNames = new Vector<String>();
        private final String name;

        private CountryHolder(String name) {
            this.name = name;
        }
        @Override public String toString() {
            return "CountryHolder@name="+name;
        }

        private void addGenre(GenreHolder gh) {
            genres.add(gh);
            genreNames.add(gh.name);
        }
        private boolean containsItem(ContentItem item) {
            for(GenreHolder hdr : genres) {
                if(hdr.containsItem(item)) return true;
            }
            return false;
        }
    }
}
