/*
 * Sample screen that gets an AGGallery and opens it in one of three views through the host
 * activity. onCreate reads the load mode from the arguments. Mode 0 starts asynchronous init from
 * an XML asset and waits for onCompleteInit or onFailInit, while any other value builds the
 * gallery in code from string-array resources. In XML mode the three buttons stay disabled behind
 * a loading block until the gallery arrives. The spinner picks a theme style that is sent with
 * each request, and the retained instance keeps the gallery and the loaded flag while views are
 * recreated.
 */
package ru.nortezo.ag.sample.task.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import ru.nortezo.ag.agallery.AGGallery;
import ru.nortezo.ag.agallery.data.AGAlbum;
import ru.nortezo.ag.agallery.data.AGCategory;
import ru.nortezo.ag.agallery.data.item.AGItem;
import ru.nortezo.ag.agallery.data.item.ext.AGImage;
import ru.nortezo.ag.agallery.data.item.ext.AGVideo;
import ru.nortezo.ag.sample.R;

public class MainTaskFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, AGGallery.AGGalleryInitListener {

    /**
     * Values stored under the "ARG" key by newInstance; onCreate treats any value other than 0 as
     * the programmatic path.
     */
    public static final int ARG_LOAD_GALLERY_FROM_FILE = 0;
    public static final int ARG_LOAD_GALLERY_PROGRAMMATICALLY = 1;



    /**
     * Set only when the attached context implements the bridge and cleared on detach, so every use
     * is null-checked.
     */
    private FragmentActivityBridge activityBridge;

    private View albumsButton;
    private View albumsByCategoryButton;
    private View singleAlbumButton;
    private View loadingBlock;


    private int loadMode;
    private AGGallery gallery;

    /**
     * Default theme, and also the fallback that resolveThemeStyle returns for an unmatched label.
     */
    private int themeStyle = R.style.AG_Modern_Dark;
    /**
     * Lets a recreated view of the retained fragment show enabled buttons instead of the loading
     * block once XML init has finished.
     */
    private boolean galleryLoaded = false;

    public static MainTaskFragment newInstance(int fromWhere) {
        Bundle bundle = new Bundle();
        bundle.putInt("ARG", fromWhere);
        MainTaskFragment mainTaskFragment = new MainTaskFragment();
        mainTaskFragment.setArguments(bundle);
        return mainTaskFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        Spinner spinner = (Spinner)rootView.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getContext(), R.array.themes,
                        android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);

        loadingBlock = rootView.findViewById(R.id.loading_block);
        albumsButton = rootView.findViewById(R.id.btn_albums);
        albumsButton.setOnClickListener(this);
        albumsByCategoryButton = rootView.findViewById(R.id.btn_albums_with_category);
        albumsByCategoryButton.setOnClickListener(this);
        singleAlbumButton = rootView.findViewById(R.id.btn_single_album);
        singleAlbumButton.setOnClickListener(this);
        // Only XML mode waits; the programmatic gallery already exists from onCreate, which runs
        // before this, so the buttons keep their enabled state from the layout.
        if (loadMode == ARG_LOAD_GALLERY_FROM_FILE) {
            if (galleryLoaded) {
                albumsButton.setEnabled(true);
                albumsByCategoryButton.setEnabled(true);
                singleAlbumButton.setEnabled(true);

                loadingBlock.setVisibility(View.GONE);
            } else {
                albumsButton.setEnabled(false);
                albumsByCategoryButton.setEnabled(false);
                singleAlbumButton.setEnabled(false);

                loadingBlock.setVisibility(View.VISIBLE);
            }
        } else {
            loadingBlock.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();

        // A fragment created without arguments falls back to building the gallery in code.
        if (arguments != null) {
            loadMode = arguments.getInt("ARG");
        } else {
            loadMode = ARG_LOAD_GALLERY_PROGRAMMATICALLY;
        }
        if (loadMode == ARG_LOAD_GALLERY_FROM_FILE) {
            // onCompleteInit and onFailInit use view fields assigned in onCreateView, so they rely
            // on the callback arriving after the view has been created.
            loadGalleryFromXml("assets://gallery_config.xml");
        } else {
            gallery = buildGallery();
        }

        // A retained fragment skips onCreate on a configuration change, so loading does not
        // restart and the gallery, loadMode and galleryLoaded are kept.
        setRetainInstance(true);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while there is no gallery, that is while XML init is pending or after
        // it failed.
        if (gallery != null) {
            Bundle bundle = new Bundle();
            // Each request carries the chosen theme plus one key whose name selects which gallery
            // view the activity opens.
            bundle.putInt("AG_TAG_THEME", themeStyle);
            switch (v.getId()) {
                case R.id.btn_albums: {
                    bundle.putParcelable("AG_TAG_ALBUMS", gallery);
                    if (activityBridge != null) {
                        activityBridge.showGallery(bundle, false);
                    }
                    break;
                }
                case R.id.btn_albums_with_category: {
                    bundle.putParcelable("AG_TAG_ALBUMS_BY_CATEGORY", gallery);
                    if (activityBridge != null) {
                        activityBridge.showGallery(bundle, false);
                    }
                    break;
                }
                case R.id.btn_single_album: {
                    // The single-album view shows only the first album; a null or empty list opens
                    // nothing.
                    ArrayList<AGAlbum> list = gallery.getAlbums();
                    if(list != null && list.size() > 0) {
                        bundle.putParcelable("AG_TAG_SINGLE_ALBUM", list.get(0));
                        if (activityBridge != null) {
                            activityBridge.showGallery(bundle, false);
                        }
                    }
                    break;
                }
                default: break;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner shows theme names, which resolveThemeStyle maps to a style resource.
        themeStyle = resolveThemeStyle((String) parent.getItemAtPosition(position), getContext());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivityBridge) {
            activityBridge = (FragmentActivityBridge)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activityBridge = null;
    }

    @Override
    public void onCompleteInit(AGGallery gallery) {
        // Stores the result and records that loading is done, then unlocks the buttons that
        // onCreateView disabled in XML mode.
        this.gallery = gallery;
        galleryLoaded = true;
        albumsButton.setEnabled(true);
        albumsByCategoryButton.setEnabled(true);
        singleAlbumButton.setEnabled(true);

        loadingBlock.setVisibility(View.GONE);
    }

    @Override
    public void onFailInit(int reason) {
        // The gallery stays null and the buttons stay disabled, so later clicks do nothing; only
        // the loading block is hidden.
        Toast.makeText(getContext(), "Fail to load gallery from xml reason = " + reason, Toast.LENGTH_SHORT).show();
        galleryLoaded = false;
        loadingBlock.setVisibility(View.GONE);
    }

    private void loadGalleryFromXml(String path) {
        AGGallery.init(getContext(), path, this);
    }

    private AGGallery buildGallery() {
        // Each string-array resource becomes one album in a new AGCategory, created even when the
        // category name repeats (Domestic and Wild both use "Cats").
        AGGallery gallery = new AGGallery(getContext());
        int[] arrayIds = {R.array.Domestic, R.array.Wild,
                R.array.Winter, R.array.Autumn, R.array.Spring, R.array.Animal, R.array.Animal_2, R.array.Images, R.array.Videos};
        for (int res : arrayIds) {
            String[] materials = getResources().getStringArray(res);
            String albumName;
            String categoryName;
            switch (res) {
                case R.array.Domestic: categoryName = "Cats"; albumName = "Domestic"; break;
                case R.array.Wild: categoryName = "Cats"; albumName = "Wild"; break;
                case R.array.Winter: categoryName = "Nature"; albumName = "Winter"; break;
                case R.array.Autumn: categoryName = "Nature"; albumName = "Autumn";break;
                case R.array.Spring: categoryName = "Nature"; albumName = "Spring";break;
                case R.array.Animal: categoryName = "Nature"; albumName = "Animal";break;
                // This album's category name comes from the ag_null_category string resource, not
                // from a literal.
                case R.array.Animal_2: categoryName = getContext().getString(R.string.ag_null_category); albumName = "Animal 2";break;
                case R.array.Images: categoryName = "Other"; albumName = "Images";break;
                case R.array.Videos: categoryName = "Other"; albumName = "Videos";break;
                default: continue;
            }
            AGCategory category = new AGCategory();
            category.setName(categoryName);
            AGAlbum album = new AGAlbum(albumName, categoryName);
            for (String path : materials) {
                // The item type comes from the text after the last dot, compared without case:
                // "x/photo.JPG" gives "JPG", an image, and "clip.mov" gives a video. A path with
                // no dot, or with any other extension, is skipped.
                int idx = path.lastIndexOf(".");
                String extension;
                AGItem item;
                if (idx != -1) {
                    extension = path.substring(idx + 1, path.length());
                    if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpeg")) {
                        item = new AGImage();
                    } else if (extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("mov")) {
                        item = new AGVideo();
                    } else { //dont support
                        continue;
                    }
                } else {
                    continue;
                }
                item.setPath(path);

                // Within the Videos array, only this one URL gets a bundled thumbnail; the other
                // items get no thumbnail path.
                if (res == R.array.Videos) {
                    if (path.equals("http://www.wowza.com/_h264/BigBuckBunny_115k.mov")) {
                        item.setThumbnailPath("assets://example/bbb-splash.jpg");
                    }
                }
                album.addItem(item);
            }
            category.addAlbum(album);
            gallery.addCategory(category);
        }
        return gallery;
    }

    /**
     * Compares the label with the localized theme names, so it follows the strings used by the
     * spinner; a null or unmatched label keeps AG_Modern_Dark.
     */
    private int resolveThemeStyle(String label, Context context) {
        int res = R.style.AG_Modern_Dark;
        if (label != null && label.equals(context.getResources().getString(R.string.ag_theme_card_light))) {
            res = R.style.AG_Card_Light;
        } else if (label != null && label.equals(context.getResources().getString(R.string.ag_theme_classic_dark))) {
            res = R.style.AG_Classic_Dark;
        } else if (label != null && label.equals(context.getResources().getString(R.string.ag_theme_modern_indigo))) {
            res = R.style.AG_Modern_Indigo;
        } else if (label != null && label.equals(context.getResources().getString(R.string.ag_theme_card_pink))) {
            res = R.style.AG_Card_Pink;
        }
        return res;
    }


    /**
     * Implemented by the host activity, which receives the bundle built in onClick; this fragment
     * always passes false for autoClearHeap.
     */
    public interface FragmentActivityBridge {
        void showGallery(Bundle data, boolean autoClearHeap);
    }
}
