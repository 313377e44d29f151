/*
 * Shows one Article as a heading, three subheadings, a body and an image, hiding each part whose
 * text is empty. The article arrives through newInstance, survives recreation in the
 * saved-instance Bundle, and is replaced through update3 when the pager adapter refreshes its
 * pages. Each path ends in bindArticle, which needs the views looked up in onCreateView.
 */
package com.eldelin.fuugo.coremobile.ui.curtainpages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelin.fuugo.core.utils.Article;
import com.eldelin.fuugo.coremobile.AppResources;
import com.squareup.picasso.Picasso;

/**
 * A simple fragment that shows the details of an article.
 */
public class ArticleFragment extends Fragment implements Updatable {

	/**
	 * Set directly by newInstance, not through fragment arguments, so after the system recreates
	 * the fragment it stays null until onCreateView restores it.
	 */
	private Article article;
	private TextView heading;
	private TextView subheading1;
	private TextView subheading2;
	private TextView subheading3;
	private TextView body;
	private ImageView image;

	/**
	 * Creates a new instance of an ArticleFragment
	 * 
	 * @param article
	 *            the article to show
	 * @return new instance of an ArticleFragment
	 */
	static ArticleFragment newInstance(Article article) {
		final ArticleFragment f = new ArticleFragment();
		f.article = article;
		return f;
	}

	/**
	 * An ARTICLE page's article has subheadings; a video-info page's has none.
	 */
	boolean showsFullArticle() {
		// CurtainAdapter.getItemPosition uses this answer to pick the full or the two-field
		// builder when it refreshes the page.
		return article != null && !article.getSubheading1().isEmpty();
	}


	@Override 
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("article", article);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The saved copy only fills an empty field, so an article already set on this instance by
		// newInstance or update3 wins.
		if (savedInstanceState != null && savedInstanceState.containsKey("article")) {
			if (article == null) {
				article = savedInstanceState.getParcelable("article");
			}
		}

		final ViewGroup root = (ViewGroup) inflater.inflate(AppResources.AppLayoutRes.fragment_article, container, false);
		this.heading = (TextView) root.findViewById(AppResources.AppIdRes.article_heading);
		this.subheading1 = (TextView) root.findViewById(AppResources.AppIdRes.article_subheading1);
		this.subheading2 = (TextView) root.findViewById(AppResources.AppIdRes.article_subheading2);
		this.subheading3 = (TextView) root.findViewById(AppResources.AppIdRes.article_subheading3);
		this.image = (ImageView) root.findViewById(AppResources.AppIdRes.article_image);
		this.body = (TextView) root.findViewById(AppResources.AppIdRes.article_body);

		// bindArticle writes to all six views, so it can only run once they are looked up above;
		// the same holds for update3.
		bindArticle(article);

		return root;
	}



	@Override
	public void update3(Object param) {
		if (param instanceof Article) {
			article = (Article) param;
			bindArticle(article);
		}
	}

	/**
	 * Works from the field article, which both callers set first. Each text part gets its text and
	 * is shown, or is hidden when empty; for example, an article with empty subheadings shows only
	 * heading and body.
	 */
	private void bindArticle(final Article value) {

		if (article != null) {
			final String h = article.getHeading();
			if (!h.isEmpty()) {
				heading.setText(h);
				heading.setVisibility(View.VISIBLE);
			} else {
				heading.setVisibility(View.GONE);
			}

			final String sh1 = article.getSubheading1();
			if (!sh1.isEmpty()) {
				subheading1.setText(sh1);
				subheading1.setVisibility(View.VISIBLE);
			} else {
				subheading1.setVisibility(View.GONE);
			}

			final String sh2 = article.getSubheading2();
			if (!sh2.isEmpty()) {
				subheading2.setText(sh2);
				subheading2.setVisibility(View.VISIBLE);
			} else {
				subheading2.setVisibility(View.GONE);
			}
			
			final String sh3 = article.getSubheading3();
			if (!sh3.isEmpty()) {
				subheading3.setText(sh3);
				subheading3.setVisibility(View.VISIBLE);
			} else {
				subheading3.setVisibility(View.GONE);
			}

			final String b = article.getBody();
			if (!b.isEmpty()) {
				body.setText(b);
				body.setVisibility(View.VISIBLE);
			} else {
				body.setVisibility(View.GONE);
			}
			
			// The image is only loaded if the activity implements FragmentHelper
			if (getActivity() instanceof FragmentHelper) {
				final String imageUrl = article.getImageUrl();
				if (!imageUrl.isEmpty()) {
					image.setVisibility(View.VISIBLE);
					 // Picasso loads the URL asynchronously, bypassing its memory cache, and shows
					 // default_background if loading fails.
					 Picasso.with(getActivity()).load(imageUrl).skipMemoryCache().error(AppResources.AppDrawableRes.default_background).into(image);
				} else {
					image.setVisibility(View.GONE);
				}
			}
		} else {
			// empty article
			heading.setText("");
			subheading1.setText("");
			subheading2.setText("");
			subheading3.setText("");
			body.setText("");
		}

	}
	

}
