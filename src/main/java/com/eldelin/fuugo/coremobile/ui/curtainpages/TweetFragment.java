/*
 * Lists search results from a social provider module. The keyword and provider id come from
 * newInstance and survive recreation in the saved state, and the provider is looked up through the
 * host FragmentHelper in onCreate. Each start, and each update3 from the pager adapter, goes
 * through applySearch, which runs search4 with the given keyword or, once the user has pressed
 * search, with the user's last keyword. search4 hands the text to an enabled provider and
 * otherwise shows the authorization button; tapped results go to the host's TweetSelectedListener.
 */
package com.eldelin.fuugo.coremobile.ui.curtainpages;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.core.ui.metrics.Metric;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.ui.adapter.MediaItemAdapter;
import com.eldelin.fuugo.module.ModuleController;
import com.eldelin.fuugo.module.ModuleFlag;

import java.util.Vector;

/**
 * A fragment that searches a social provider by keyword and lists the results.
 */
public class TweetFragment extends Fragment implements Updatable {

	public interface TweetSelectedListener {
		void onTweetSelected(ContentItem item);
	}

	private FragmentHelper helper = null;
	private TweetSelectedListener listener;
	private String providerId = null;
	private String keyword = "";
	private ListView feedList;
	private MediaItemAdapter adapter;
	private ModuleController provider;
	private TextView emptyView;
	private EditText keywordInput;
	private Button searchButton;
	private Button authButton;
	private View progressWheel;
	/**
	 * Set only by the search button. While false, keywords from the adapter replace the input
	 * text; once true, they are ignored in favour of the user's search. It is not saved, so it
	 * starts false again after recreation.
	 */
	private boolean searchStarted = false;


	/**
	 * Creates a new instance of an TweetFragment
	 * 
	 * @param info
	 *            the provider and keyword to search with
	 * @return new instance of an TweetFragment
	 */
	static TweetFragment newInstance(CurtainAdapter.CommentCurtainData info) {
		final TweetFragment f = new TweetFragment();
		f.keyword = info.keyword;
		f.providerId = info.provider;
		return f;
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		Log.i("TweetFragment", "onAttach()");

		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the TweetSelectedListener so we can send events to
			// the host
			this.listener = (TweetSelectedListener) activity;
		} catch (final ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement TweetSelectedListener");
		}

		// Verify that the host activity implements the callback interface
		try {
			this.helper = (FragmentHelper) activity;
		} catch (final ClassCastException e) {
			// The activity doesn't implement the interface
			throw new ClassCastException(activity.toString() + " must implement FragmentHelper");
		}
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		Log.i("TweetFragment", "onCreate()");

		// Saved values fill only fields newInstance left unset (a null provider id or an empty
		// keyword), so values from newInstance take priority.
		if (savedState != null) {
			if (savedState.containsKey("provider_id")) {
				if (providerId == null) {
					this.providerId = savedState.getString("provider_id");
					Log.i("TweetFragment", "... SocialProvider id restored: " + providerId);
				}
			}

			if (savedState.containsKey("keyword")) {
				if (keyword.isEmpty()) {
					keyword = savedState.getString("keyword");
					Log.i("TweetFragment", "... keyword restored: " + keyword);
				}
			}
		}

		if (providerId != null) {
			// helper was set in onAttach, which runs before onCreate; without a provider id,
			// provider stays null.
			provider = helper.getSocialProvider(providerId);
			Log.i("TweetFragment", "... SocialProvider obtained: " + provider);
		} else {
			Log.e("TweetFragment", "... - ERROR - unable to get SocialProvider: " + providerId);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i("TweetFragment", "onSaveInstanceState() - provider id: " + providerId + ", keyword: " + keyword);
		// keyword holds the last searched text, so a user's own search is what gets restored.
		outState.putString("provider_id", providerId);
		outState.putString("keyword", keyword);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.i("TweetFragment", "onCreateView()");

		final ViewGroup root = (ViewGroup) inflater.inflate(AppResources.AppLayoutRes.fragment_tweet, container, false);

		keywordInput = (EditText) root.findViewById(AppResources.AppIdRes.search_keyword);
		searchButton = (Button) root.findViewById(AppResources.AppIdRes.search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the search as user-driven before running it, which makes later applySearch
				// calls reuse the typed keyword.
				searchStarted = true;
				search4(keywordInput.getText().toString());
			}
		});

		authButton = (Button) root.findViewById(AppResources.AppIdRes.startAuthorizationButton);

		feedList = (ListView) root.findViewById(AppResources.AppIdRes.feed_list);
		progressWheel = root.findViewById(AppResources.AppIdRes.progress_wheel);
		emptyView = (TextView) root.findViewById(AppResources.AppIdRes.empty_view);
		emptyView.setVisibility(View.GONE);

		adapter = new MediaItemAdapter(getActivity());

		final ScreenMetrics screenMetrics = ScreenMetrics.getInstance();
		final Metric config = screenMetrics.getMetric3(getActivity(), Section.TileStyle.LILLIPUTIAN_SQUARE_L11);
		adapter.setConfig(config);
		feedList.setAdapter(adapter);
		feedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onTweetSelected(adapter.getMediaItem(position));
				}
			}
		});

		return root;
	}

	/**
	 * When the provider is enabled, records the text as the current keyword, empties the list,
	 * shows the progress wheel and detaches the empty view before passing the text to
	 * provider.setStatus with a new empty ModuleFlag. Otherwise it only shows the authorization
	 * button and leaves list and keyword unchanged.
	 */
	private void search4(final String string) {
		if (provider.isEnabled()) {
			Log.i("TweetFragment", "search() - " + string);
			authButton.setVisibility(View.GONE);
			keyword = string;
			adapter.setItems(new Vector<ContentItem>());
			progressWheel.setVisibility(View.VISIBLE);
			
			feedList.setEmptyView(null);
			emptyView.setVisibility(View.GONE);

			
			provider.setStatus(new ModuleFlag() {
			}, string);
		} else {
			authButton.setVisibility(View.VISIBLE);

		}

	}

	@Override
	public void onStart() {
		super.onStart();
		adapter.start2();
		// Runs a search on every start, using the keyword from newInstance, the saved state or the
		// user's last search.
		applySearch(keyword);
	}

	@Override
	public void onStop() {
		super.onStop();
		adapter.stop3();
	}

	private void applySearch(final String string) {

		// Example: if the adapter sends "news" before any button press, the input shows "news" and
		// that text is searched. After the user has searched "cats", the same call searches "cats"
		// again and the argument is dropped.
		if (searchStarted == false) {
			
			if (provider.isEnabled()) {
				emptyView.setText(getActivity().getString(AppResources.AppStringRes.info_nocontent));
			} else {

				// With the provider disabled, the empty view is attached to the list with the
				// authorization message and the progress wheel is hidden; search4 then only shows
				// the authorization button.
				progressWheel.setVisibility(View.GONE);

				emptyView.setText(getActivity().getString(AppResources.AppStringRes.authorization_needed));
				feedList.setEmptyView(emptyView);
			}
			keywordInput.setText(string);
			search4(string);
		} else {
			search4(keyword);
		}
	}

	@Override
	public void update3(Object param) {
		if (param instanceof String) {
			applySearch((String) param);
		}
	}

}
