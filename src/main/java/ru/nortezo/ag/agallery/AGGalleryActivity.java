package ru.nortezo.ag.agallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import ru.nortezo.ag.agallery.analytics.AGGoogleAnalytics;
import ru.nortezo.ag.agallery.data.AGAlbum;
import ru.nortezo.ag.agallery.data.AGCategory;
import ru.nortezo.ag.agallery.data.item.AGItem;
import ru.nortezo.ag.agallery.fragment.grid.AGFragmentGrid;
import ru.nortezo.ag.agallery.fragment.grid.AGFragmentGridCategories;
import ru.nortezo.ag.agallery.fragment.slider.AGFragmentSlider;

/**
 * Стандартный экран отображения галереи {@link AGGallery}.
 * Для отрисовки списков используются вспомогательные фрагменты {@link AGFragmentGrid}
 * и {@link AGFragmentGridCategories}. Слайдер отображается при помощи {@link AGFragmentSlider}
 *
 * @see AGGallery
 * @see AGFragmentGrid
 * @see AGFragmentGridCategories
 * @see AGFragmentSlider
 */
public class AGGalleryActivity extends AppCompatActivity implements AGFragmentGrid.AGGridListener,
    AGFragmentSlider.AGSliderListener {

  /** Загруженная галерея */
  private AGGallery gallery;

  /** Объект {@link AGAlbum}, соответствующий текущему открытому слайдеру */
  private AGAlbum currentAlbum;

  /** Панель инструментов */
  private Toolbar toolbar;

  /** Текст заголовка на панели инструментов */
  private TextView titleView;

  /** Правая кнопка панели инструментов */
  private ImageButton rightButton;

  /** Левая кнопка панели инструментов */
  private ImageButton leftButton;

  /** Анимация постепенного появления панели инструментов */
  private Animation showAnimation;

  /** Анимация постепенного исчезновения панели инструментов */
  private Animation hideAnimation;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Bundle intentBundle = getIntent().getExtras();

    // The theme has to be set before super.onCreate and setContentView, because views inflated
    // afterwards take their styling from it.
    if (intentBundle != null && intentBundle.containsKey("AG_TAG_THEME")) {
      super.setTheme(intentBundle.getInt("AG_TAG_THEME"));
    }

    super.onCreate(savedInstanceState);

    setContentView(R.layout.ag_activity_gallery);

    toolbar = (Toolbar) findViewById(R.id.ag_actionbar);
    setSupportActionBar(toolbar);
    titleView = (TextView) toolbar.findViewById(R.id.ag_title);
    rightButton = (ImageButton) toolbar.findViewById(R.id.ag_button_right);
    leftButton = (ImageButton) toolbar.findViewById(R.id.ag_button_left);

    showAnimation = AnimationUtils.loadAnimation(this, R.anim.ag_actionbar_appear);
    hideAnimation = AnimationUtils.loadAnimation(this, R.anim.ag_actionbar_disappear);

    // The image loader is a process-wide singleton, so it is initialised here only when nothing
    // else in the process has done it yet.
    if (!ImageLoader.getInstance().isInited()) {
      AGGallery.initImageLoader(this, false);
    }

    // This always leaves gallery non-null, even when it returns null because the extras hold none
    // of the three known keys.
    String tag = loadGalleryFromBundle(intentBundle);

    // Если загрузка прошла успешно, то отображаем соответствующие фрагменты
    if (tag != null && savedInstanceState == null) {
      // Fragments are added only on a fresh start. After recreation the fragment manager
      // re-attaches the old ones itself, and adding them again would put duplicates into the same
      // containers.
      FragmentManager fManager = getSupportFragmentManager();

      // The tag is the extras key the gallery was read from, as returned by loadGalleryFromBundle.
      switch (tag) {
        // Все альбомы, без категорий
        case "AG_TAG_ALBUMS":
          setToolbarTitle(gallery.getTitle());
          // Если коллекция с категориями не пустая
          if (gallery.getCategories().size() != 0) {
            // Создаём фрагмент с сеткой для отображения и добавляем его во frame layout
            AGFragmentGrid grid = AGFragmentGrid.newInstance(new AGCategory(gallery.getAlbums()));
            // Grids always go into ag_framelayout and sliders into ag_framelayout_slider. Every
            // lookup in this class finds them by these container ids, so both sides must keep the
            // same ids.
            fManager.beginTransaction().add(R.id.ag_framelayout, grid).commit();
          }

          break;
        // Все альбомы, распределённые по категориям
        case "AG_TAG_ALBUMS_BY_CATEGORY":
          ArrayList<AGCategory> categories = gallery.getCategories();

          // Если категорий нет, то выводим "стандартное" название галереи
          if (categories.size() == 0) {
            setToolbarTitle(gallery.getTitle());
          }
          // Если категория только одна
          else if (categories.size() == 1) {
            AGCategory category = categories.get(0);
            ArrayList<AGAlbum> albums = category.getAlbums();

            // Если есть категория, но в ней только 1 альбом,
            // то отображаем сразу слайдер с этим альбомом
            if (albums.size() == 1) {
              // Заполняем название альбома на панели инструментов
              currentAlbum = albums.get(0);
              // In this branch no grid fragment is created. hideUi and showUi treat a missing grid
              // as hidden, so the toolbar can still be toggled.
              setToolbarTitle(currentAlbum.getName());
              // Создаём слайдер для отображения
              AGFragmentSlider slider = AGFragmentSlider.newInstance(currentAlbum.getItems());
              // Добавляем его во frame layout
              fManager.beginTransaction().add(R.id.ag_framelayout_slider, slider).commit();
            }
            // Если категория 1, но в ней не 1 альбом, то отображаем сеткой
            else {
              // Заполняем название категории на панели инструментов
              setToolbarTitle(category.getName());
              // Создаём сетку для отображения и добавляем её во frame layout
              AGFragmentGrid grid = AGFragmentGrid.newInstance(new AGCategory(gallery.getAlbums()));
              fManager.beginTransaction().add(R.id.ag_framelayout, grid).commit();
            }
          }
          // Если категорий больше 1, то отображаем сеткой категории
          else {
            // Заполняем название галереи на панели инструментов
            setToolbarTitle(gallery.getTitle());
            AGFragmentGridCategories grid = AGFragmentGridCategories.newInstance(categories);
            // Добавляем её во frame layout
            fManager.beginTransaction().add(R.id.ag_framelayout, grid).commit();
          }

          break;
        // Один альбом, без категорий
        case "AG_TAG_SINGLE_ALBUM":
          // Если категорий нет, то выводим "стандартное" название галереи
          if (gallery.getCategories().size() == 0) {
            setToolbarTitle(gallery.getTitle());
          }
          // Если есть категория
          else {
            // Берём первый альбом галереи
            currentAlbum = gallery.getAlbums().get(0);
            // Заполняем название альбома на панели инструментов
            setToolbarTitle(currentAlbum.getName());
            // Создаём слайдер для отображения
            AGFragmentSlider slider = AGFragmentSlider.newInstance(currentAlbum.getItems());
            // Добавляем его во frame layout
            fManager.beginTransaction().add(R.id.ag_framelayout_slider, slider).commit();
          }

          break;
      }

      // При открытии не отображаем правую кнопку на панели инструментов
      hideRightButton();
    }
    // Иначе восстанавливаем состояние
    else if (savedInstanceState != null) {
      // This runs on recreation and reads back the flags written by onSaveInstanceState.
      restoreState(savedInstanceState);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Отправляем событие в Google Analytics
    if (AGGoogleAnalytics.isInit()) {
      // Screen views are reported through the tracker at index 0.
      Tracker tracker = AGGoogleAnalytics.getInstance().get(0);
      tracker.setScreenName(getResources().getString(R.string.ag_ga_activity));
      tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Every key written here is read back in restoreState. A fragment that does not exist is saved
    // as hidden, so restoreState never looks it up.
    FragmentManager fManager = getSupportFragmentManager();

    Fragment grid = fManager.findFragmentById(R.id.ag_framelayout);
    AGFragmentSlider slider = (AGFragmentSlider) fManager.findFragmentById(R.id.ag_framelayout_slider);

    // Сохраняем состояние скрытия сетки
    if (grid == null) {
      outState.putBoolean("AG_TAG_FRAGMENT_GRID_IS_HIDDEN", true);
    } else {
      outState.putBoolean("AG_TAG_FRAGMENT_GRID_IS_HIDDEN", grid.isHidden());
    }

    // Сохраняем состояние скрытия слайдера
    if (slider == null) {
      outState.putBoolean("AG_TAG_FRAGMENT_SLIDER_IS_HIDDEN", true);
    } else {
      // Если слайдер существует, нужно дополнительно сохранить текущий альбом
      outState.putParcelable("AG_TAG_CURRENT_ALBUM", currentAlbum);
      outState.putBoolean("AG_TAG_FRAGMENT_SLIDER_IS_HIDDEN", slider.isHidden());
    }

    // Сохраняем текущий заголовок в панели инструментов
    outState.putCharSequence("AG_TAG_TITLE", titleView.getText());

    // Сохраняем видимость кнопки правой на панели инструментов
    outState.putBoolean("AG_TAG_GRID_BUTTON_IS_HIDDEN", rightButton.getVisibility() == View.INVISIBLE);
  }

  /**
   * Загружает галерею из {@link Bundle}. Если в Bundle лежит галерея c определённым тегом,
   * загружает её в поле {@link #gallery}
   *
   * @param bundle Bundle, содержащий в себе галерею
   *
   * @return Возвращает код загруженной галереи
   */
  private String loadGalleryFromBundle(Bundle bundle) {
    // Код загруженной галереи
    String tag = null;

    // Keys are checked in this fixed order and the first match wins. An absent or null parcel
    // still yields an empty AGGallery, so later code never sees a null gallery.
    if (bundle != null) {
      if (bundle.containsKey("AG_TAG_ALBUMS")) {
        gallery = bundle.getParcelable("AG_TAG_ALBUMS");
        if (gallery == null) { gallery = new AGGallery(this); }
        tag = "AG_TAG_ALBUMS";
      } else if (bundle.containsKey("AG_TAG_ALBUMS_BY_CATEGORY")) {
        gallery = bundle.getParcelable("AG_TAG_ALBUMS_BY_CATEGORY");
        if (gallery == null) { gallery = new AGGallery(this); }
        tag = "AG_TAG_ALBUMS_BY_CATEGORY";
      } else if (bundle.containsKey("AG_TAG_SINGLE_ALBUM")) {
        AGAlbum album = bundle.getParcelable("AG_TAG_SINGLE_ALBUM");
        // A single album is wrapped in a fresh gallery so that onCreate can reach it through
        // gallery.getAlbums() as in the other cases.
        gallery = new AGGallery(this);
        if (album != null) { gallery.addAlbum(album); }
        tag = "AG_TAG_SINGLE_ALBUM";
      } else {
        gallery = new AGGallery(this);
      }
    } else {
      gallery = new AGGallery(this);
    }

    // Null means no known key was found, and onCreate then adds no fragments.
    return tag;
  }

  /**
   * Восстанавливает состояние отображения
   *
   * @param bundle Bundle, в котором лежат сохранённые состояния элементов интерфейса
   */
  private void restoreState(Bundle bundle) {
    // Bundle.getBoolean returns false for a missing key, so a bundle without these flags is
    // treated as if both fragments were visible.
    boolean isSliderHidden = bundle.getBoolean("AG_TAG_FRAGMENT_SLIDER_IS_HIDDEN");
    boolean isGridHidden = bundle.getBoolean("AG_TAG_FRAGMENT_GRID_IS_HIDDEN");

    // Если слайдер существует, восстанавливаем нужный альбом
    if (!isSliderHidden) {
      currentAlbum = bundle.getParcelable("AG_TAG_CURRENT_ALBUM");

      FragmentManager fManager = getSupportFragmentManager();
      FragmentTransaction fTransaction = fManager.beginTransaction();

      AGFragmentSlider slider = (AGFragmentSlider) fManager.findFragmentById(R.id.ag_framelayout_slider);
      // The toolbar follows the slider's thumbnail state, because the two are always shown and
      // hidden together. No animation is used while the screen is being rebuilt.
      if (slider.isThumbnailVisible()) {
        showToolbar(false);
        slider.setThumbnailVisibility(true);
      } else {
        hideToolbar(false);
        slider.setThumbnailVisibility(false);
      }

      // Showing the slider and hiding the grid are committed in one transaction, so both take
      // effect together.
      fTransaction.show(slider);

      // Если сетка существует и должна быть скрыта, то нужно убрать её
      if (isGridHidden) {
        Fragment grid = fManager.findFragmentById(R.id.ag_framelayout);

        if (grid != null) { fTransaction.hide(grid); }
      }

      fTransaction.commit();
    }

    // Если кнопка не должна отображаться, убираем её. Иначе - отображаем
    if (bundle.getBoolean("AG_TAG_GRID_BUTTON_IS_HIDDEN")) {
      hideRightButton();
    } else {
      showRightButton();
    }

    setToolbarTitle(bundle.getCharSequence("AG_TAG_TITLE"));
  }

  /**
   * Обработчик события нажатия на правую кнопку на панели инструментов
   *
   * @param view Кнопка
   */
  public void onClickShowGridButton(View view) {
    FragmentManager fManager = getSupportFragmentManager();
    FragmentTransaction fTransaction = fManager.beginTransaction();
    // Custom animations apply only to operations added after this call, so it must come before
    // show or hide.
    fTransaction.setCustomAnimations(R.anim.ag_gridview_appear, R.anim.ag_gridview_disappear);

    // Отображаем/скрываем сетку при нажатии на кнопку
    Fragment grid = fManager.findFragmentById(R.id.ag_framelayout);
    if (grid.isHidden()) {
      fTransaction.show(grid);
    } else {
      fTransaction.hide(grid);
    }

    fTransaction.commit();

    // Отправляем событие в Google Analytics
    if (AGGoogleAnalytics.isInit()) {
      Tracker tracker = AGGoogleAnalytics.getInstance().get(0);
      tracker.send(new HitBuilders.EventBuilder()
          .setCategory(getResources().getString(R.string.ag_ga_category_ui))
          .setAction(getResources().getString(R.string.ag_ga_action_btn_press))
          .setLabel(getResources().getString(R.string.ag_ga_label_show_albums))
          .build());
    }
  }

  /**
   * Обработчик события нажатия на левую кнопку на панели инструментов
   *
   * @param view Кнопка
   */
  public void onClickBackButton(View view) {
    // Отправляем событие в Google Analytics
    if (AGGoogleAnalytics.isInit()) {
      Tracker tracker = AGGoogleAnalytics.getInstance().get(0);
      tracker.send(new HitBuilders.EventBuilder()
          .setCategory(getResources().getString(R.string.ag_ga_category_ui))
          .setAction(getResources().getString(R.string.ag_ga_action_btn_press))
          .setLabel(getResources().getString(R.string.ag_ga_label_back_button))
          .build());
    }

    finish();
  }

  @Override
  public void onClickAlbum(int position, AGAlbum album) {
    // Скрываем фрагмент сетки
    FragmentManager fManager = getSupportFragmentManager();
    FragmentTransaction fTransaction = fManager.beginTransaction();
    fTransaction.setCustomAnimations(R.anim.ag_gridview_appear, R.anim.ag_gridview_disappear);
    // The grid is hidden in its own transaction, which is committed at once.
    fTransaction.hide(fManager.findFragmentById(R.id.ag_framelayout)).commit();

    // Заполняем заголовок toolbar'а названием выбранного альбома
    setToolbarTitle(album.getName());
    showRightButton(); // показываем кнопку

    AGFragmentSlider slider = (AGFragmentSlider) fManager.findFragmentById(R.id.ag_framelayout_slider);

    // Если ранее слайдер уже был, то у альбома достаточно подменить текущие данные
    if (slider != null) {
      // The existing slider gets the new album's data, rather than a second slider being added to
      // the same container.
      slider.setAlbum(album);
    }
    // Если слайдер ранее ещё не был открыт, нужно открыть его
    else {
      slider = AGFragmentSlider.newInstance(album.getItems());
      // A new transaction is needed here because the earlier one is already committed and cannot
      // be reused.
      fTransaction = fManager.beginTransaction();
      fTransaction.setCustomAnimations(R.anim.ag_slider_appear, R.anim.ag_slider_disappear);
      fTransaction.add(R.id.ag_framelayout_slider, slider).commit();
    }

    // This field is what onSaveInstanceState saves for the open slider.
    currentAlbum = album; // запоминаем текущий открытый альбом

    // Отправляем событие в Google Analytics
    if (AGGoogleAnalytics.isInit()) {
      Tracker tracker = AGGoogleAnalytics.getInstance().get(0);
      tracker.send(new HitBuilders.EventBuilder()
          .setCategory(getResources().getString(R.string.ag_ga_category_ui))
          .setAction(getResources().getString(R.string.ag_ga_action_grid_item_press))
          .setLabel(currentAlbum.getName())
          .build());
    }
  }

  /**
   * This screen needs no reaction to thumbnail clicks, slider taps or item changes.
   */
  @Override
  public void onClickThumbnailItem(int position, AGItem item) { }

  @Override
  public void onClickSlider() { }

  @Override
  public boolean isUiVisible() {
    AGFragmentSlider slider =
        (AGFragmentSlider) getSupportFragmentManager().findFragmentById(R.id.ag_framelayout_slider);

    // The UI counts as visible when the slider's thumbnails are, since the toolbar is always
    // toggled together with them.
    return slider.isThumbnailVisible();
  }

  @Override
  public void hideUi(boolean animate) {
    FragmentManager fManager = getSupportFragmentManager();
    // Скрываем только когда сетка скрыта
    Fragment grid = fManager.findFragmentById(R.id.ag_framelayout);
    // The UI is hidden only while the grid is absent or hidden, so the toolbar stays on screen
    // over a visible grid.
    if (grid == null || grid.isHidden()) {
      AGFragmentSlider slider =
          (AGFragmentSlider) fManager.findFragmentById(R.id.ag_framelayout_slider);

      // The check stops the hide animation from replaying when the UI is already hidden.
      if (slider.isThumbnailVisible()) {
        hideToolbar(animate);
        slider.setThumbnailVisibility(false, animate);
      }
    }
  }

  @Override
  public void showUi(boolean animate) {
    // Отображаем только когда сетка скрыта
    FragmentManager fManager = getSupportFragmentManager();
    Fragment grid = fManager.findFragmentById(R.id.ag_framelayout);
    if (grid == null || grid.isHidden()) {
      AGFragmentSlider slider = (AGFragmentSlider) fManager.findFragmentById(R.id.ag_framelayout_slider);

      // The check stops the show animation from replaying when the UI is already visible.
      if (!slider.isThumbnailVisible()) {
        showToolbar(animate);
        slider.setThumbnailVisibility(true, animate);
      }
    }
  }

  @Override
  public void onChangeSliderItem(int currentPosition, AGItem item) { }

  /**
   * Устанавливает текст заголовка панели инструментов
   *
   * @param title Текст заголовка
   */
  private void setToolbarTitle(CharSequence title) {
    titleView.setText(title);
  }

  /**
   * Выводит из отображения и отключает правую кнопку на панели инструментов
   */
  private void hideRightButton() {
    // INVISIBLE keeps the button's layout space. onSaveInstanceState tests for exactly INVISIBLE,
    // so switching to GONE would change what gets saved.
    rightButton.setVisibility(View.INVISIBLE);
    rightButton.setClickable(false);
  }

  /**
   * Показывает и активирует правую кнопку на панели инструментов
   */
  private void showRightButton() {
    rightButton.setVisibility(View.VISIBLE);
    rightButton.setClickable(true);
  }

  /**
   * Скрывает панель инструментов и её содержимое,делает его некликабельным
   *
   * @param animate Если <code>true</code>, используется анимация
   */
  private void hideToolbar(boolean animate) {
    if (animate) { toolbar.startAnimation(hideAnimation); }

    // The buttons are made non-clickable explicitly as well as the toolbar being hidden.
    rightButton.setClickable(false);
    leftButton.setClickable(false);

    toolbar.setVisibility(View.GONE);
  }

  /**
   * Отображает панель инструментов и её содержимое, делает его кликабельным
   *
   * @param animate Если <code>true</code>, используется анимация
   */
  private void showToolbar(boolean animate) {
    if (animate) { toolbar.startAnimation(showAnimation); }

    rightButton.setClickable(true);
    leftButton.setClickable(true);

    toolbar.setVisibility(View.VISIBLE);
  }
}
