/*
 * Lets the user pick images from the device's MediaStore, grouped into albums by bucket, and hands
 * back their ids and orientations. loadAlbums builds one AlbumBucket per bucket and then one extra
 * last entry whose items stand for the albums themselves. The grid and album list start on that
 * entry, and choosing an album switches the grid to its photos. Each photo tap appends a footer
 * thumbnail, an id and an orientation, so the footer views, selectedIds and selectedOrientations
 * stay index-aligned, and the tapped PhotoItem counts how often it is selected. onResume rebuilds
 * all of this and re-applies the counts; submitSelection passes arrays to the Callback or removes
 * the fragment.
 */
package gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.MediaColumns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import album.AlbumBucket;
import albumlist.AlbumListAdapter;
import beauty.picshop.neon.horns.devil.photo.editor.R;
import grid.GridPhotoAdapter;
import photo.PhotoItem;
import spinner.SpinnerAlbumAdapter;
import thumbnail.ThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

public class GalleryChooserFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Pick limit used unless setMaxCount changes it; setCropEnabled lowers it to
	 * DEFAULT_MAX_ITEMS_LIMITED.
	 */
	public static int DEFAULT_MAX_ITEMS = 15;
	public static int DEFAULT_MAX_ITEMS_LIMITED = 9;

	GridView photoGrid;
	RecyclerView albumRecycler;
	LinearLayout selectedContainer;
	View backButton;
	Button footerCountButton;
	TextView deleteAllText;
	TextView removeAllText;
	Animation slideInAnimation;
	TextView maxText;
	ImageButton nextButton;
	TextView countText;
	private LinearLayout spinnerGroup;
	private TextView albumNameText;
	private ImageView albumArrowImage;
	AlbumListAdapter albumAdapter;
	/**
	 * Grid scroll state captured at the start of onResume and restored after the rebuilt grid is
	 * laid out, but only when an album was open.
	 */
	Parcelable gridState;

	/**
	 * One entry per MediaStore bucket in first-seen order, then one extra entry whose items list
	 * the albums; index i of that extra list corresponds to albums.get(i).
	 */
	List<AlbumBucket> albums;
	GridPhotoAdapter photoAdapter;
	SpinnerAlbumAdapter spinnerAdapter;

	Context context;
	Activity activity;
	private Spinner albumSpinner;
	int maxCount = DEFAULT_MAX_ITEMS;

	int minCount = 0;
	/**
	 * Set by resetSelection(true); the next photo picked is then submitted at once.
	 */
	boolean submitWhenDone = false;

	/**
	 * Selected image ids in tap order, where the same id may appear more than once; kept
	 * index-aligned with selectedOrientations and with the child views of selectedContainer.
	 */
	List<Long> selectedIds;
	List<Integer> selectedOrientations;

	/**
	 * True while the grid shows the album list, so a grid tap opens an album instead of selecting
	 * a photo.
	 */
	boolean showingAlbums = true;
	/**
	 * Index into albums of the open album; onItemClick reads its imageIds and orientations by grid
	 * position.
	 */
	int selectedAlbumIndex;
	boolean cropEnabled = false;
	boolean compressEnabled = false;
	boolean keepAspect = false;
	Callback callback;

	public interface Callback {
		/**
		 * Both arrays have the same length and follow selection order, so selectedOrientations[i]
		 * belongs to selectedIds[i].
		 */
		public void onSubmit(long[] selectedIds, int[] selectedOrientations,
							 boolean cropEnabled, boolean compressEnabled, boolean keepAspectRatio);

		public void onCancel();
	}

	class DeleteConfirmListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// The positive button undoes the whole selection with the same steps
					// clearSelection uses for counts and lists, without its label visibility
					// changes.
					if (selectedContainer != null) {
						selectedContainer.removeAllViews();
						if (selectedIds != null && selectedIds.size() > 0) {
							for (int i = 0; i < selectedIds.size(); i++) {
								Point pos = findPhotoPosition(selectedIds.get(i));
								if (pos != null) {
									PhotoItem item = albums.get(pos.x).items.get(pos.y);
									item.setCount(item.getCount() - 1);
									int newCount = albums.get(pos.x).items.get(pos.y).getCount();
									// Cells are updated only when the grid is showing the owning
									// album's list; this compares list references, not contents.
									if (albums.get(pos.x).items == photoAdapter.items) {
										if (photoGrid.getFirstVisiblePosition() <= pos.y && pos.y <= photoGrid.getLastVisiblePosition()) {
											// getChildAt indexes only the visible children, so the
											// item position is shifted by the first visible
											// position: with cells 12 to 20 on screen, item 15 is
											// child 3.
											if (photoGrid.getChildAt(pos.y - photoGrid.getFirstVisiblePosition()) != null) {
												TextView countTextView = (TextView) photoGrid.getChildAt(pos.y - photoGrid.getFirstVisiblePosition())
														.findViewById(R.id.textViewSelectedItemCount);
												countTextView.setText("" + newCount);
												// At zero the badge and the check mark are hidden;
												// higher counts only change the number.
												if (newCount <= 0 && countTextView.getVisibility() == View.VISIBLE) {
													countTextView.setVisibility(View.INVISIBLE);
													photoGrid.getChildAt(pos.y - photoGrid.getFirstVisiblePosition()).findViewById(R.id.choose)
															.setVisibility(View.GONE);
												}
											}
										}
									}
								}
							}
						}
						selectedIds.clear();
						selectedOrientations.clear();

						// The container was just emptied, so these labels read 0.
						footerCountButton.setText("" + selectedContainer.getChildCount());
						deleteAllText.setText("(" + selectedContainer.getChildCount() + ")");

					}
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				default:
					break;
			}
		}
	}

	class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();

			if (id == R.id.gallery_header_back_button) {
				cancelSelection();
			}

			if (id == R.id.imageView_delete) {
				// The delete icon sits inside a footer item, which is a direct child of
				// selectedContainer.
				View selectedImageContainer = (View) v.getParent();

				if (selectedImageContainer == null || selectedImageContainer.getParent() == null) {
					return;
				}

				// The index must be taken before removeView; because footer views are added in the
				// same order as ids, it is also the index into selectedIds and
				// selectedOrientations.
				int selectionIndex = ((ViewGroup) selectedImageContainer.getParent())
						.indexOfChild(selectedImageContainer);

				selectedContainer.removeView(selectedImageContainer);


				footerCountButton.setText(selectedContainer.getChildCount() + "");
				deleteAllText.setText("(" + selectedContainer.getChildCount() + ")");
				countText.setText("(" + selectedContainer.getChildCount() + ")");


				// remove(int) is chosen because selectionIndex is an int, so this removes by
				// position and returns the removed Long, unboxed here.
				long toBeRemovedId = selectedIds.remove(selectionIndex);
				selectedOrientations.remove(selectionIndex);

				// When no album holds the id, only the lists and the footer change.
				Point pos = findPhotoPosition(toBeRemovedId);
				if (pos != null) {
					PhotoItem item = albums.get(pos.x).items.get(pos.y);
					// One selection occurrence is taken off the photo's count.
					item.setCount(item.getCount() - 1);
					int newCount = albums.get(pos.x).items.get(pos.y).getCount();
					if (albums.get(pos.x).items == photoAdapter.items) {
						if (photoGrid.getFirstVisiblePosition() <= pos.y && pos.y <= photoGrid.getLastVisiblePosition()) {
							if (photoGrid.getChildAt(pos.y - photoGrid.getFirstVisiblePosition()) != null) {
								TextView countTextView = (TextView) photoGrid.getChildAt(pos.y - photoGrid.getFirstVisiblePosition())
										.findViewById(R.id.textViewSelectedItemCount);
								countTextView.setText("" + newCount);
								if (newCount <= 0 && countTextView.getVisibility() == View.VISIBLE) {
									countTextView.setVisibility(View.INVISIBLE);
									photoGrid.getChildAt(pos.y - photoGrid.getFirstVisiblePosition()).findViewById(R.id.choose)
											.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			}

			// First step of remove-all: the max and delete-all labels give way to the remove-all
			// label sliding in; nothing is cleared until that label is clicked.
			if (id == R.id.gallery_delete_all) {
				if (selectedContainer == null || selectedContainer.getChildCount() == 0)
					return;
				removeAllText.setVisibility(View.VISIBLE);
				maxText.setVisibility(View.INVISIBLE);
				deleteAllText.setVisibility(View.INVISIBLE);
				removeAllText.startAnimation(slideInAnimation);

			}

			if (id == R.id.gallery_remove_all) {
				clearSelection();
			}

			// The footer count button, the next button and the count label all submit.
			if (id == R.id.button_footer_count || id == R.id.gallery_next || id == R.id.tv_count) {
				submitSelection();
			}
		}

	}

	View.OnClickListener buttonClickListener = new ButtonClickListener();

	public GalleryChooserFragment() {
		new DeleteConfirmListener();
		// The selection lists are created with the fragment rather than its view, so they exist
		// for resetSelection and setCropEnabled before any view is made.
		selectedIds = new ArrayList<Long>();
		selectedOrientations = new ArrayList<Integer>();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// context and activity both point at the host activity; loadAlbums and the adapters use
		// them, so those calls need the fragment attached.
		context = getActivity();
		this.activity = getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View rootView = inflater.inflate(R.layout.wfragment_gallery_chooser, container, false);

		TextView headerTextView = (TextView) rootView.findViewById(R.id.textView_header);
		backButton = rootView.findViewById(R.id.gallery_header_back_button);
		backButton.setOnClickListener(buttonClickListener);
		selectedContainer = (LinearLayout) rootView.findViewById(R.id.selected_image_linear);


		footerCountButton = (Button) rootView.findViewById(R.id.button_footer_count);
		deleteAllText = (TextView) rootView.findViewById(R.id.gallery_delete_all);
		removeAllText = (TextView) rootView.findViewById(R.id.gallery_remove_all);
		maxText = (TextView) rootView.findViewById(R.id.gallery_max);
		nextButton = (ImageButton) rootView.findViewById(R.id.gallery_next);
		countText = (TextView) rootView.findViewById(R.id.tv_count);
		spinnerGroup = (LinearLayout) rootView.findViewById(R.id.spinnerGroup);
		albumNameText = (TextView) rootView.findViewById(R.id.textSpinnerGroup);
		albumArrowImage = (ImageView) rootView.findViewById(R.id.imageSpinnerGroup);
		albumRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerGroupAlbum);

		footerCountButton.setOnClickListener(buttonClickListener);
		deleteAllText.setOnClickListener(buttonClickListener);
		nextButton.setOnClickListener(buttonClickListener);
		countText.setOnClickListener(buttonClickListener);
		removeAllText.setOnClickListener(buttonClickListener);
		albumSpinner = (Spinner) rootView.findViewById(R.id.spinner_lv);


		// Played on the remove-all label when delete-all is tapped.
		slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.wslide_right_to_left_for_start);

		albumSpinner = (Spinner) rootView.findViewById(R.id.spinner_lv);


		// Shows the current limit; setMaxCount refreshes it later once this view exists.
		maxText.setText(String.format(getString(R.string.gallery_lib_max), getMaxCount()));
		return rootView;
	}

	/**
	 * Builds one PhotoItem per image id in imageIds order, so grid position p in an album is
	 * imageIds index p; these pass an empty name, 0 and false, unlike the album-list items built
	 * in loadAlbums.
	 */
	private List<PhotoItem> buildPhotoItems(int albumIndex) {
		List<PhotoItem> result = new ArrayList<PhotoItem>();
		AlbumBucket album = this.albums.get(albumIndex);
		List<Long> imageIds = album.imageIds;
		List<Integer> orientations = album.orientations;

		for (int item = 0; item < imageIds.size(); item++) {
			PhotoItem photoItem = new PhotoItem(this.activity, "", 0, false, imageIds.get(item), orientations.get(item));
			result.add(photoItem);
		}
		return result;
	}

	/**
	 * Rebuilds albums from scratch with new PhotoItems, so selection counts must be re-applied
	 * afterwards by markSelectedItems; returns true on every path.
	 */
	private boolean loadAlbums() {
		albums = new ArrayList<AlbumBucket>();

		List<Integer> bucketIds = new ArrayList<Integer>();

		ContentResolver contentResolver = context.getContentResolver();
		// Newest-modified first, so the first row seen for each bucket is its most recently
		// modified image and becomes that album's cover.
		Cursor cursor = contentResolver.query(Media.EXTERNAL_CONTENT_URI,
				new String[]{
						BaseColumns._ID,
						Media.BUCKET_DISPLAY_NAME,
						Media.BUCKET_ID,
						Media._ID,
						Media.ORIENTATION
				},
				null, null, Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int nameCol = cursor.getColumnIndex(MediaColumns.BUCKET_DISPLAY_NAME);
				int bucketIdCol = cursor.getColumnIndex(MediaColumns.BUCKET_ID);
				int idCol = cursor.getColumnIndex(BaseColumns._ID);
				int orientationCol = cursor.getColumnIndex(MediaColumns.ORIENTATION);

				do {
					AlbumBucket album = new AlbumBucket();
					int bucketId = cursor.getInt(bucketIdCol);
					album.bucketId = bucketId;

					// bucketIds and albums grow together, so the position of a bucket id in
					// bucketIds is its album's index in albums.
					if (bucketIds.contains(album.bucketId)) {
						AlbumBucket myAlbum = albums.get(bucketIds.indexOf(album.bucketId));
						myAlbum.imageIds.add(cursor.getLong(idCol));
						myAlbum.orientations.add(cursor.getInt(orientationCol));
					} else {
						String name = cursor.getString(nameCol);

						// A row starts a new album only if its bucket name is non-null and not
						// "0"; otherwise the row is dropped, and a later row of the same bucket is
						// tested again.
						if (name != null && !name.equalsIgnoreCase("0")) {
							bucketIds.add(bucketId);
							album.name = name;
							album.coverImageId = cursor.getLong(idCol);
							album.imageIds.add(album.coverImageId);
							albums.add(album);
							album.orientations.add(cursor.getInt(orientationCol));
						}
					}
				} while (cursor.moveToNext());
				cursor.close();

				// Album-list items carry the album name, its image count, true, and the cover id
				// with orientation index 0, which always exists because the cover is added first.
				List<PhotoItem> albumPhotos = new ArrayList<PhotoItem>();
				for (int i = 0; i < albums.size(); i++) {
					albumPhotos.add(
							new PhotoItem(activity,
									albums.get(i).name,
									albums.get(i).imageIds.size(),
									true,
									albums.get(i).coverImageId,
									albums.get(i).orientations.get(0)));
				}

				// The extra last entry holds one item per album for the album list
				albums.add(new AlbumBucket());

				albums.get(albums.size() - 1).items = albumPhotos;
				// Stops before the extra entry, which has no imageIds of its own.
				for (int i = 0; i < albums.size() - 1; i++) {
					albums.get(i).items = buildPhotoItems(i);
				}
				return true;
			}
			cursor.close();
		}

		// Reached when the query returns no cursor or no rows: albums is empty, so this leaves
		// only the extra entry with an empty item list.
		List<PhotoItem> albumPhotos = new ArrayList<PhotoItem>();
		for (int i = 0; i < albums.size(); i++) {
			albumPhotos.add(
					new PhotoItem(activity,
							albums.get(i).name,
							albums.get(i).imageIds.size(),
							true,
							albums.get(i).coverImageId,
							albums.get(i).orientations.get(0)));
		}

		albums.add(new AlbumBucket());

		albums.get(albums.size() - 1).items = albumPhotos;
		for (int i = 0; i < albums.size() - 1; i++) {
			albums.get(i).items = buildPhotoItems(i);
		}
		return true;
	}

	/**
	 * The grid starts on the album-list entry; this must run after loadAlbums and before
	 * setupAdapters, which hides the grid.
	 */
	private void setupPhotoGrid() {
		photoGrid = (GridView) getView().findViewById(R.id.gridView);
		photoAdapter = new GridPhotoAdapter(context, albums.get(albums.size() - 1).items, photoGrid);

		photoGrid.setAdapter(photoAdapter);
		photoGrid.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Saves the old grid's scroll before it gets a new adapter.
		if (photoGrid != null) {
			try {
				gridState = photoGrid.onSaveInstanceState();
			} catch (Exception e) {
			}
		}
		// Order matters: counts are re-applied onto the freshly built items before the grid
		// adapter wraps them.
		loadAlbums();
		markSelectedItems();
		setupPhotoGrid();
		setupAdapters();
		// When an album was open, the grid is pointed back at that album's new item list, and the
		// saved scroll is restored after layout through post.
		if (!showingAlbums) {
			if (albums != null && selectedAlbumIndex >= 0 && selectedAlbumIndex < albums.size()) {
				photoAdapter.items = albums.get(selectedAlbumIndex).items;

				if (photoGrid != null)
					photoGrid.post(new Runnable() {
						@Override
						public void run() {
							if (gridState != null) {
								photoGrid.onRestoreInstanceState(gridState);
							}
						}
					});
			}
		}
		photoAdapter.notifyDataSetChanged();
	}

	 /**
	  * Notifies the callback, if one is set, and returns false, which handleBackPressed passes on.
	  */
	 boolean cancelSelection() {
		if (callback != null)
			callback.onCancel();
		return false;
	}

	// Searches every album except the last entry, which holds the album list
	Point findPhotoPosition(long id) {

		// Returns x as the album index and y as the item index of the first item with this id, or
		// null when none has it; the third photo of the second album gives (1, 2).
		for (int i = 0; i < albums.size() - 1; i++) {
			List<PhotoItem> items = albums.get(i).items;
			for (int j = 0; j < items.size(); j++) {
				if (items.get(j).getId() == id) {
					return new Point(i, j);
				}
			}
		}

		return null;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public int getMinCount() {
		return minCount;
	}

	/**
	 * The spinner and the recycler both list the album-list entry, so a selected position p maps
	 * straight to albums.get(p).
	 */
	public void setupAdapters() {
		List<PhotoItem> spinnerItems;
		if (albums.size() > 0)
			spinnerItems = albums.get(albums.size() - 1).items;
		else
			spinnerItems = new ArrayList<PhotoItem>();

		spinnerAdapter = new SpinnerAlbumAdapter(
				context,
				spinnerItems,
				null);

		albumAdapter = new AlbumListAdapter(context, albums.get(albums.size() - 1).items, null, new AlbumListAdapter.OnAlbumSelectedListener() {
			@Override
			public void onAlbumSelected(int position) {
				// Opening an album switches the grid to its items, scrolls to the top, and leaves
				// album mode so later taps select photos.
				photoGrid.setNumColumns(3);
				photoAdapter.items = albums.get(position).items;
				photoAdapter.notifyDataSetChanged();
				photoGrid.smoothScrollToPosition(0);
				showingAlbums = false;
				selectedAlbumIndex = position;
				albumRecycler.setVisibility(View.GONE);
				albumNameText.setText(albums.get(position).name);
				// The arrow at -90 marks the list collapsed and 0 marks it expanded, matching the
				// spinnerGroup toggle.
				albumArrowImage.setRotation(-90);
				photoGrid.setVisibility(View.VISIBLE);
			}
		});
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
		albumRecycler.setLayoutManager(layoutManager);
		albumRecycler.setHasFixedSize(true);
		albumRecycler.setAdapter(albumAdapter);
		albumSpinner.setAdapter(spinnerAdapter);
		albumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String item = parent.getItemAtPosition(position).toString();

				// Same album switch as the recycler listener, but this leaves view visibility and
				// the header text unchanged.
				photoGrid.setNumColumns(3);
				photoAdapter.items = albums.get(position).items;
				photoAdapter.notifyDataSetChanged();
				photoGrid.smoothScrollToPosition(0);
				showingAlbums = false;
				selectedAlbumIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinnerGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the album list and turns the arrow to match.
				if(albumRecycler.getVisibility() == View.VISIBLE){
					albumRecycler.setVisibility(View.GONE);
					albumArrowImage.setRotation(-90);
				}
				else {
					albumRecycler.setVisibility(View.VISIBLE);
					albumArrowImage.setRotation(0);
				}
			}
		});

		// Every call ends in album-list mode on screen, with the list shown and the grid hidden.
		albumRecycler.setVisibility(View.VISIBLE);

		photoGrid.setVisibility(View.GONE);
	}


	public boolean handleBackPressed() {
		return cancelSelection();
	}


	void submitSelection() {
		// Needs more than minCount picks; with the default minCount of 0 the message asks for 1.
		if (selectedIds.size() <= minCount) {
			Toast toast = Toast.makeText(context, String.format(getString(R.string.gallery_message_select_one), getMinCount() + 1), Toast.LENGTH_LONG);
			// Centres the toast and halves its default offsets.
			toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
			return;
		}

		// Unboxes both lists into arrays of equal length; the lists are index-aligned, so each id
		// keeps its orientation.
		long[] selectedIdArray = new long[selectedIds.size()];

		for (int i = 0; i < selectedIdArray.length; i++) {
			selectedIdArray[i] = selectedIds.get(i);
		}
		int[] selectedOrientationArray = new int[selectedIdArray.length];
		for (int i = 0; i < selectedOrientationArray.length; i++) {
			selectedOrientationArray[i] = selectedOrientations.get(i);
		}
		if (callback != null)
			callback.onSubmit(selectedIdArray, selectedOrientationArray, this.cropEnabled, compressEnabled, keepAspect);
		else {
			// Without a callback the fragment removes itself; commitAllowingStateLoss lets this
			// run after state is saved, and any exception is ignored.
			try {
				getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Undoes every pick with one count decrement per occurrence in selectedIds, so a photo picked
	 * twice drops by two and its badge hides at zero. It then empties the lists and restores the
	 * max and delete-all labels in place of the remove-all prompt. It calls getView(), so the view
	 * must exist.
	 */
	void clearSelection() {
		if (selectedContainer != null) {
			selectedContainer.removeAllViews();
			if (selectedIds != null && selectedIds.size() > 0) {
				for (int i = 0; i < selectedIds.size(); i++) {
					Point pos = findPhotoPosition(selectedIds.get(i));
					if (pos != null) {
						PhotoItem item = albums.get(pos.x).items.get(pos.y);
						item.setCount(item.getCount() - 1);
						int newCount = albums.get(pos.x).items.get(pos.y).getCount();
						if (albums.get(pos.x).items == photoAdapter.items) {
							if (photoGrid.getFirstVisiblePosition() <= pos.y && pos.y <= photoGrid.getLastVisiblePosition()) {
								if (photoGrid.getChildAt(pos.y - photoGrid.getFirstVisiblePosition()) != null) {
									TextView countTextView = (TextView) photoGrid.getChildAt(pos.y - photoGrid.getFirstVisiblePosition())
											.findViewById(R.id.textViewSelectedItemCount);
									countTextView.setText("" + newCount);
									if (newCount <= 0 && countTextView.getVisibility() == View.VISIBLE) {
										countTextView.setVisibility(View.INVISIBLE);
										photoGrid.getChildAt(pos.y - photoGrid.getFirstVisiblePosition()).findViewById(R.id.choose)
												.setVisibility(View.GONE);
									}
								}
							}
						}
					}
				}
			}
			selectedIds.clear();
			selectedOrientations.clear();

			footerCountButton.setText("" + selectedContainer.getChildCount());
			deleteAllText.setText("(" + selectedContainer.getChildCount() + ")");
			countText.setText("(" + selectedContainer.getChildCount() + ")");
			getView().findViewById(R.id.gallery_remove_all).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.gallery_max).setVisibility(View.VISIBLE);
			deleteAllText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In album mode the grid lists albums, so position is an album index.
		if (showingAlbums) {
			photoGrid.setNumColumns(3);
			photoAdapter.items = albums.get(position).items;
			photoAdapter.notifyDataSetChanged();
			photoGrid.smoothScrollToPosition(0);
			showingAlbums = false;
			selectedAlbumIndex = position;
		} else {
			// The limit is checked against footer views, whose count equals the selection size.
			if (selectedContainer.getChildCount() >= maxCount) {
				Toast toast = Toast.makeText(context, String.format(getString(R.string.gallery_no_more), maxCount), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
				return;
			}

			View footerItem = LayoutInflater.from(context).inflate(R.layout.wlayout_footer_item, null);
			ImageView deleteImageButton = (ImageView) footerItem.findViewById(R.id.imageView_delete);
			deleteImageButton.setOnClickListener(buttonClickListener);

			ImageView img = (ImageView) footerItem.findViewById(R.id.imageView);
			if (selectedAlbumIndex >= 0 && selectedAlbumIndex < albums.size()) {
				// The grid position equals the imageIds index because buildPhotoItems keeps that
				// order; out-of-range positions are ignored.
				if (position >= 0 && position < albums.get(selectedAlbumIndex).imageIds.size()) {
					long imageId = albums.get(selectedAlbumIndex).imageIds.get(position);
					selectedIds.add(imageId);
					selectedOrientations.add(albums.get(selectedAlbumIndex).orientations.get(position));


					// The thumbnail is loaded on this thread during the tap; when it is null the
					// footer item is still added, with an empty image.
					Bitmap thumbnail = ThumbnailLoader.loadThumbnail(context, imageId, albums.get(selectedAlbumIndex).orientations.get(position));
					if (thumbnail != null) {
						img.setImageBitmap(thumbnail);
					}
					selectedContainer.addView(footerItem);
					footerCountButton.setText("" + selectedContainer.getChildCount());
					deleteAllText.setText("(" + selectedContainer.getChildCount() + ")");
					countText.setText("(" + selectedContainer.getChildCount() + ")");

					// photoAdapter.items is the open album's list here, so this increments the
					// same item the badge reads.
					PhotoItem photoItem = photoAdapter.items.get(position);
					photoItem.setCount(photoItem.getCount() + 1);

					// view is the tapped cell, so its badge is updated directly without
					// notifyDataSetChanged.
					TextView countTextView = (TextView) view.findViewById(R.id.textViewSelectedItemCount);
					View chooseMark = view.findViewById(R.id.choose);
					countTextView.setText("" + photoAdapter.items.get(position).getCount());
					if (countTextView.getVisibility() == View.INVISIBLE) {
						countTextView.setVisibility(View.VISIBLE);
						chooseMark.setVisibility(View.VISIBLE);
					}
					// After resetSelection(true), this first pick is submitted alone and the flag
					// is then cleared.
					if (submitWhenDone) {
						submitSelection();
						submitWhenDone = false;
					}
				}
			}
		}
	}

	/**
	 * With submit true, drops the whole selection so the next pick replaces it and is submitted at
	 * once; with false it only clears the flag. The null checks let it run before the view exists.
	 */
	public void resetSelection(boolean submit) {
		this.submitWhenDone = submit;
		if (submit) {
			if (selectedIds != null) {
				// Walks backwards and removes each id as it goes, so lower indices stay valid;
				// remove(int) returns the removed Long for the lookup.
				for (int i = selectedIds.size() - 1; i >= 0; i--) {
					Point pos = findPhotoPosition(selectedIds.remove(i));
					if (pos != null) {
						PhotoItem item = albums.get(pos.x).items.get(pos.y);
						item.setCount(item.getCount() - 1);
						int newCount = albums.get(pos.x).items.get(pos.y).getCount();
						if (albums.get(pos.x).items == photoAdapter.items) {
							if (photoGrid.getFirstVisiblePosition() <= pos.y && pos.y <= photoGrid.getLastVisiblePosition()) {
								if (photoGrid.getChildAt(pos.y - photoGrid.getFirstVisiblePosition()) != null) {
									TextView countTextView = (TextView) photoGrid.getChildAt(pos.y - photoGrid.getFirstVisiblePosition())
											.findViewById(R.id.textViewSelectedItemCount);
									countTextView.setText("" + newCount);
									if (newCount <= 0 && countTextView.getVisibility() == View.VISIBLE) {
										countTextView.setVisibility(View.INVISIBLE);
										photoGrid.getChildAt(pos.y - photoGrid.getFirstVisiblePosition()).findViewById(R.id.choose)
												.setVisibility(View.GONE);
									}
								}
							}
						}
					}
				}
			}
			if (selectedOrientations != null) {
				selectedOrientations.clear();
			}
			if (selectedContainer != null) {
				selectedContainer.removeAllViews();
			}

			if (deleteAllText != null) {
				// The selection is now empty, so every count label is reset to 0.
				deleteAllText.setText("(" + 0 + ")");
				countText.setText("(" + 0 + ")");
				footerCountButton.setText("" + 0);
			}
		}
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}


	/**
	 * Lowers the limit to DEFAULT_MAX_ITEMS_LIMITED whatever value enabled has, and drops the
	 * whole selection if it already exceeds the new limit, such as 12 picks against 9.
	 */
	public void setCropEnabled(boolean enabled) {
		this.cropEnabled = enabled;
		setMaxCount(DEFAULT_MAX_ITEMS_LIMITED);
		if (selectedIds != null && selectedIds.size() > maxCount) {
			clearSelection();
		} else if (selectedContainer != null && selectedContainer.getChildCount() > maxCount) {
			clearSelection();
		}
	}

	public void setCompressEnabled(boolean enabled) {
		this.compressEnabled = enabled;
	}


	public void setMaxCount(int maxCount) {
		// Only the label is refreshed; an existing selection above the new limit is kept. Before
		// onCreateView has found maxText, onCreateView formats the label from this value instead.
		this.maxCount = maxCount;
		if (maxText != null)
			maxText.setText(String.format(getString(R.string.gallery_lib_max), this.maxCount));
	}

	public void setKeepAspect(boolean keepAspect) {
		this.keepAspect = keepAspect;
	}

	/**
	 * Re-applies counts after loadAlbums built new items: each occurrence in selectedIds adds one,
	 * so an id picked twice gains 2, and ids that no album holds are skipped.
	 */
	void markSelectedItems() {
		if (selectedIds != null && !selectedIds.isEmpty()) {
			for (int i = 0; i < selectedIds.size(); i++) {
				Point pos = findPhotoPosition(selectedIds.get(i));
				if (pos != null) {
					PhotoItem item = albums.get(pos.x).items.get(pos.y);
					item.setCount(item.getCount() + 1);
				}
			}
		}
	}

}
