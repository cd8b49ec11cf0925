/*
 * Builds one pager page from its arguments. newInstance stores the asset path, title, caption and
 * caption state in the Bundle, which survives recreation, while the loader is a plain field that
 * does not. onCreateView asks BitmapLoader for the photo, tags the ImageView with the path so a
 * late ImageRequest can tell the view still waits, and registers the photo for the activity's
 * context menu. updateCaption writes the caption state into the arguments before touching the
 * view, so the state holds even before the view is made.
 */
package com.mivorio.dev518376.app530755;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the detail screen: a photo from the assets with its title and caption.
 */
public class PhotoViewerFragment extends Fragment
{
    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_SHOWN = "captionsShown";

    private BitmapLoader loader;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsShown, BitmapLoader loader)
    {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_SHOWN, captionsShown);
        fragment.setArguments(args);
        // Not kept across recreation; onCreateView fills it again from getInstance when it is
        // null.
        fragment.loader = loader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.photo_page, container, false);
        Bundle args = getArguments();
        // A fragment that the pager restored has lost its loader; the loader is a singleton.
        if (loader == null)
        {
            loader = BitmapLoader.getInstance(getActivity());
        }

        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        String assetPath = args.getString(ARG_ASSET_PATH);
        // Tagged before the load, because the ImageRequest applies its drawable only while this
        // tag still equals the path.
        photo.setTag(assetPath);
        BitmapDrawable drawable = loader.loadDrawable(assetPath, new ImageRequest(photo, assetPath));
        if (drawable != null)
        {
            photo.setImageDrawable(drawable);
            // A cache hit leaves no load pending, so the tag is cleared, and a later callback for
            // this path then leaves the view alone.
            photo.setTag(null);
        }
        // The detail screen's long-press menu acts on the photo.
        getActivity().registerForContextMenu(photo);

        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        // Applies the stored state without animating, so a rebuilt page shows the captions as they
        // were last set.
        updateCaption(args.getBoolean(ARG_CAPTIONS_SHOWN), false);
        return view;
    }

    /**
     * Shows or hides the title and caption, fading them when animate is true. Before the view
     * exists the state is kept for it.
     */
    public void updateCaption(boolean show, boolean animate)
    {
        getArguments().putBoolean(ARG_CAPTIONS_SHOWN, show);
        if (captionPanel == null)
        {
            return;
        }
        if (animate)
        {
            AlphaAnimation fade = new AlphaAnimation(show ? 0f : 1f, show ? 1f : 0f);
            fade.setDuration(300);
            captionPanel.startAnimation(fade);
        }
        captionPanel.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
