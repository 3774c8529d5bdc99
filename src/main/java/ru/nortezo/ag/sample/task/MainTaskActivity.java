package ru.nortezo.ag.sample.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import ru.nortezo.ag.agallery.AGGalleryActivity;
import ru.nortezo.ag.sample.R;
import ru.nortezo.ag.sample.task.fragment.MainTaskFragment;

/**
 * Launcher screen of the sample. Hosts {@link MainTaskFragment} and opens
 * {@link AGGalleryActivity} when the fragment asks for it.
 */
public class MainTaskActivity extends AppCompatActivity implements MainTaskFragment.FragmentActivityBridge {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The fragment retains its instance, so it is added on a fresh start only.
        if (savedInstanceState == null) {
            int mode = getIntent().getIntExtra("ARG", MainTaskFragment.ARG_LOAD_GALLERY_FROM_FILE);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, MainTaskFragment.newInstance(mode))
                    .commit();
        }
    }

    /**
     * Starts the gallery screen with {@code data} as its extras.
     *
     * @param data          extras for {@link AGGalleryActivity}
     * @param autoClearHeap if {@code true}, the image loader's memory cache is cleared first
     */
    @Override
    public void showGallery(Bundle data, boolean autoClearHeap) {
        // clearMemoryCache throws while the loader is not initialised; it then holds no cache.
        if (autoClearHeap && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }

        Intent intent = new Intent(this, AGGalleryActivity.class);
        intent.putExtras(data);
        startActivity(intent);
    }
}
