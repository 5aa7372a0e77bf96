/*
 * Runs a text-editing screen where the user types a message and styles it with a font, a text
 * color and opacity, a background color and opacity, and an alignment, all held in one shared
 * TextData. onCreateView inflates the layout and copies the TextData passed in the arguments under
 * "text_data", or builds a default one placed from the screen size. It wires the grids, seek bars
 * and tool icons to listeners, and each listener updates both textData and the EditText preview.
 * MessageWatcher mirrors every edit into textData.message, storing empty text as "Preview Text".
 * The OK tool passes textData to the TextEditCallback only when real text was entered; otherwise a
 * toast asks for text.
 */
package neon.horns.devil.photo.editor.messages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import beauty.picshop.neon.horns.devil.photo.editor.R;
import com.photo.frame.collageFunction.textsticker.MyPaint;
import typefaces.TypefaceLoader;
import utils.MessageUtil;

import java.io.IOException;

public class TextEditFragment extends Fragment {
	TextEditCallback callback;
	Activity activity;
	TextData textData;
	FontListAdapter fontAdapter;
	private String[] fontFiles;
	TextStickerEditText editText;
	GridView fontGrid;
	GridView colorGrid;
	GridView bgColorGrid;
	View colorContainer;
	View bgColorContainer;

	/**
	 * Alignment index used by setAlignment: 1 is center, 2 is right, and any other value is left.
	 * The align tool increments it and wraps it modulo 3.
	 */
	int alignMode = 0;

	View.OnClickListener toolClickListener = new ToolClickListener();
	SeekBar.OnSeekBarChangeListener opacityListener = new ColorOpacityListener();

	/**
	 * Filled in onCreateView in panel order: keyboard, font, color, background color.
	 */
	View[] toolIcons = new View[4];
	ImageView keyboardIcon, fontIcon, colorIcon, bgColorIcon, alignIcon, okIcon;
	/**
	 * Unselected align icon that setToolIcons redraws while another tool is highlighted.
	 * setAlignment keeps it matched to the current mode.
	 */
	private int alignIconRes = R.drawable.wic_paragraph;

	/**
	 * Highlights the icon for panels 0 to 3 and resets the other tool icons to unselected. Any
	 * other position leaves every icon unchanged.
	 */
	private void setToolIcons(int position) {
		switch (position) {
		case 0:
			keyboardIcon.setImageResource(R.drawable.wic_keybroad_sel);
			fontIcon.setImageResource(R.drawable.wic_font);
			colorIcon.setImageResource(R.drawable.wic_color);
			bgColorIcon.setImageResource(R.drawable.wic_text_bg_color);
			alignIcon.setImageResource(alignIconRes);
			break;
		case 1:
			keyboardIcon.setImageResource(R.drawable.wic_keyboard);
			fontIcon.setImageResource(R.drawable.wic_font_sel);
			colorIcon.setImageResource(R.drawable.wic_color);
			bgColorIcon.setImageResource(R.drawable.wic_text_bg_color);
			alignIcon.setImageResource(alignIconRes);
			break;
		case 2:
			keyboardIcon.setImageResource(R.drawable.wic_keyboard);
			fontIcon.setImageResource(R.drawable.wic_font);
			colorIcon.setImageResource(R.drawable.wic_color_sel);
			bgColorIcon.setImageResource(R.drawable.wic_text_bg_color);
			alignIcon.setImageResource(alignIconRes);
			break;
		case 3:
			keyboardIcon.setImageResource(R.drawable.wic_keyboard);
			fontIcon.setImageResource(R.drawable.wic_font);
			colorIcon.setImageResource(R.drawable.wic_color);
			bgColorIcon.setImageResource(R.drawable.wic_text_bg_color_sel);
			alignIcon.setImageResource(alignIconRes);
			break;
		default:
			break;
		}

	}

	/**
	 * One instance serves both opacity seek bars, which are told apart by their view id.
	 */
	class ColorOpacityListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			int seekbar_id = seekBar.getId();
			if (seekbar_id == R.id.seekbar_text_color_opacity) {
				// Progress is applied as alpha only within 0 to 255. The color is then read back
				// from the paint, so the preview shows the new alpha.
				if (progress >= 0 && progress <= 255) {
					textData.textPaint.setAlpha(progress);
					editText.setTextColor(textData.textPaint.getColor());
				}
			} else if (seekbar_id == R.id.seekbar_text_background_color_opacity) {
				if (progress >= 0 && progress <= 255) {
					// Background alpha is stored apart from the background color, and the preview
					// always uses getBackgroundColorFinal rather than a raw color.
					textData.setBackgroundAlpha(progress);
					editText.setBackgroundColor(textData
							.getBackgroundColorFinal());
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Puts focus back on the EditText so typing goes to it when the screen returns.
		editText.requestFocus();
	}

	/**
	 * Maps the mode to both the EditText gravity and the stored paint's Paint.Align. For example,
	 * mode 2 gives Gravity.RIGHT and Paint.Align.RIGHT, while mode 5 falls through to left. It
	 * shows the selected align icon and resets the four tool icons to unselected, but it does not
	 * change which panel is visible.
	 */
	void setAlignment(int mode) {
		alignMode = mode;

		int gravity = Gravity.LEFT;
		int toolIconResId = R.drawable.wic_paragraph_left_sel;
		Paint.Align alignValue = Paint.Align.LEFT;
		alignIconRes = R.drawable.wic_paragraph_left;

		if (alignMode == 1) {
			alignValue = Paint.Align.CENTER;
			gravity = Gravity.CENTER;
			toolIconResId = R.drawable.wic_paragraph_center_sel;
			alignIconRes = R.drawable.wic_paragraph_center;

		}
		if (alignMode == 2) {
			alignValue = Paint.Align.RIGHT;
			gravity = Gravity.RIGHT;
			toolIconResId = R.drawable.wic_paragraph_right_sel;
			alignIconRes = R.drawable.wic_paragraph_right;

		}
		editText.setGravity(gravity);
		textData.textPaint.setTextAlign(alignValue);
		alignIcon.setImageResource(toolIconResId);
		keyboardIcon.setImageResource(R.drawable.wic_keyboard);
		fontIcon.setImageResource(R.drawable.wic_font);
		colorIcon.setImageResource(R.drawable.wic_color);
		bgColorIcon.setImageResource(R.drawable.wic_text_bg_color);

	}

	public interface TextEditCallback {
		public void onTextConfirmed(TextData textData);
	}

	public void setCallback(TextEditCallback cb) {
		this.callback = cb;
	}

	void selectTool(int i) {
		this.setToolIcons(i);

	}

	/**
	 * Panel 0 hides all three panels and leaves the keyboard area free. Panel 1 shows the font
	 * grid, 2 the text color container and 3 the background color container. Each case then
	 * highlights its icon. Any other value does nothing.
	 */
	void showPanel(int panel) {
		if (panel == 0) {
			fontGrid.setVisibility(View.GONE);
			colorContainer.setVisibility(View.GONE);
			bgColorContainer.setVisibility(View.GONE);
			selectTool(0);
		}

		if (panel == 1) {
			fontGrid.setVisibility(View.VISIBLE);
			colorContainer.setVisibility(View.GONE);
			bgColorContainer.setVisibility(View.GONE);
			selectTool(1);
		}
		if (panel == 2) {
			fontGrid.setVisibility(View.GONE);
			colorContainer.setVisibility(View.VISIBLE);
			bgColorContainer.setVisibility(View.GONE);
			selectTool(2);
		}
		if (panel == 3) {
			fontGrid.setVisibility(View.GONE);
			colorContainer.setVisibility(View.GONE);
			bgColorContainer.setVisibility(View.VISIBLE);
			selectTool(3);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The keyboard is forced open only when the fragment is already visible at this point.
		if (isVisible()) {
			((InputMethodManager) this.activity
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			((InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.wfragment_canvas_texview, container,
				false);
		// Cached here because the grid, tool and keyboard listeners all read this field.
		this.activity = getActivity();

		final SeekBar textColOpacity = (SeekBar) view
				.findViewById(R.id.seekbar_text_color_opacity);
		textColOpacity.setOnSeekBarChangeListener(opacityListener);
		final SeekBar textBgColOpacity = (SeekBar) view
				.findViewById(R.id.seekbar_text_background_color_opacity);
		textBgColOpacity.setOnSeekBarChangeListener(opacityListener);

		keyboardIcon = (ImageView) view.findViewById(R.id.text_lib_keyboard);
		fontIcon = (ImageView) view.findViewById(R.id.text_lib_font);
		colorIcon = (ImageView) view.findViewById(R.id.text_lib_color);
		bgColorIcon = (ImageView) view.findViewById(R.id.text_lib_bg_color);
		alignIcon = (ImageView) view.findViewById(R.id.text_lib_align);
		okIcon = (ImageView) view.findViewById(R.id.text_lib_ok);
		toolIcons[0] = keyboardIcon;
		toolIcons[1] = fontIcon;
		toolIcons[2] = colorIcon;
		toolIcons[3] = bgColorIcon;
		keyboardIcon.setOnClickListener(toolClickListener);
		fontIcon.setOnClickListener(toolClickListener);
		colorIcon.setOnClickListener(toolClickListener);
		bgColorIcon.setOnClickListener(toolClickListener);
		alignIcon.setOnClickListener(toolClickListener);
		okIcon.setOnClickListener(toolClickListener);
		editText = (TextStickerEditText) view.findViewById(R.id.text_lib_edittext);
		int inputType = editText.getInputType();
		// OR-ing the flags keeps the layout's input type and adds no-suggestions on top of it.
		editText.setInputType(inputType|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|
				InputType.TYPE_TEXT_VARIATION_FILTER
				);

		Bundle args = this.getArguments();
		// Without an arguments bundle, neither branch runs and textData is not assigned here.
		if (args != null) {
			TextData savedData = (TextData) args.getSerializable("text_data");
			// Default placement centres the "Preview Text" bounds horizontally and puts the text
			// at one third of the screen height. For example, a width of 1080 and bounds 301 wide
			// give 540 - 150 = 390, because result.width() / 2 uses integer division. A height of
			// 1920 gives yPos 640.
			if (savedData == null) {
				TextData td = new TextData(
						(activity.getResources()
								.getDimension(R.dimen.myFontSize)));

				int width = getResources().getDisplayMetrics().widthPixels;
				int height = getResources().getDisplayMetrics().heightPixels;
				Rect result = new Rect();
				td.textPaint.getTextBounds("Preview Text", 0,
						"Preview Text".length(), result);

				td.xPos = ((float) width) / 2.0f - (result.width()) / 2;
				td.yPos = ((float) height) / 3.f;

				editText.setText("");

				this.textData = new TextData();
				this.textData.set(td);
			} else {
				this.textData = new TextData();
				this.textData.set(savedData);
				// "Preview Text" stands for an empty message, so the EditText stays blank instead
				// of showing it.
				if (!this.textData.message.equals("Preview Text")) {
					editText.setText(this.textData.message,
							TextView.BufferType.EDITABLE);
				}

				// The returned index goes through setAlignment, so the gravity, the paint and the
				// align icons all match the saved paint.
				int textAlignValue = MyPaint
						.alignValue(this.textData.textPaint);
				setAlignment(textAlignValue);
				editText.setTextColor(this.textData.textPaint.getColor());
				if (!this.textData.message.equals("Preview Text")) {
					editText.setText(this.textData.message);
				}
				// The font is restored from its stored path. The EditText typeface changes only if
				// TypefaceLoader returns a non-null Typeface.
				if (this.textData.getFontPath() != null) {
					this.textData.setTextFont(this.textData.getFontPath(), activity);
					Typeface tf = TypefaceLoader.load(activity,
							this.textData.getFontPath());
					if (tf != null) {
						editText.setTypeface(tf);
					}
				}

				// SeekBar.setProgress calls onProgressChanged when the value changes, so
				// ColorOpacityListener applies these saved alphas to the preview again.
				textBgColOpacity.setProgress(this.textData.getBackgroundAlpha());
				textColOpacity.setProgress(this.textData.textPaint.getAlpha());
				editText.setBackgroundColor(this.textData
						.getBackgroundColorFinal());

			}
		}

		colorContainer = view.findViewById(R.id.gridViewColorContainer);
		bgColorContainer = view
				.findViewById(R.id.gridViewBackgroundColorContainer);

		fontGrid = (GridView) view.findViewById(R.id.gridview_font);
		try {
			// File names are listed from the "font_text" asset folder. On IOException fontFiles
			// keeps its previous value and a message is shown.
			fontFiles = getActivity().getAssets().list("font_text");
		} catch (IOException e) {
			e.printStackTrace();
			MessageUtil.showMessage(getContext(), "Không load được fonts");
		}
		fontAdapter = new FontListAdapter(this.activity,
				R.layout.witem_row_text_sticker,
				fontFiles);
		fontGrid.setAdapter(fontAdapter);
		fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// Adapter entries are bare file names. The "font_text/" prefix turns one into the
				// asset path that is loaded and stored in textData.
				Typeface tf = TypefaceLoader.load(
						TextEditFragment.this.activity, "font_text/"
								+ fontFiles[position]);
				if (tf != null) {
					editText.setTypeface(tf);
				}
				textData.setTextFont("font_text/" + fontFiles[position], activity);
			}
		});

		final RelativeLayout textContainer = (RelativeLayout) view
				.findViewById(R.id.text_lib_container);
		final RelativeLayout mainLayout = (RelativeLayout) view
				.findViewById(R.id.text_lib_main_layout);
		// Match the container height to the space taken by the soft keyboard
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {

						// heightDiff is the main layout height minus the visible window frame. For
						// example, a layout 1800 tall with a visible frame of 1000 gives 800, and
						// the container is set to 800 so the panels fill the space the keyboard
						// used.
						final int heightMainLayout = mainLayout.getHeight();
						Rect r = new Rect();

						mainLayout.getWindowVisibleDisplayFrame(r);

						int heightDiff = heightMainLayout - (r.bottom - r.top);

						// Differences of 150 px or less are not treated as a keyboard. The height
						// is written only when it changes, so requestLayout does not keep
						// triggering this listener again.
						if (heightDiff > 150) {
							if (textContainer.getLayoutParams().height != heightDiff) {
								textContainer.getLayoutParams().height = heightDiff;
								textContainer.requestLayout();
							}
						}
					}
				});

		editText.requestFocus();
		editText.addTextChangedListener(new MessageWatcher());
		editText.setFocusableInTouchMode(true);
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText still handle the touch for cursor and
				// keyboard. On ACTION_UP any open panel is closed.
				if (MotionEvent.ACTION_UP == event.getAction()) {
					showPanel(0);
				}
				return false;
			}
		});

		((InputMethodManager) this.activity
				.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
				editText, 0);

		this.bgColorGrid = (GridView) view
				.findViewById(R.id.gridViewBackgroundColor);
		bgColorGrid.setAdapter(new ColorGridAdapter(this.activity,
				TextData.bgColorSentinel));
		bgColorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// The grid adapter's items must be Integer colors for this cast to hold.
				textData.setBackgroundColor((Integer) bgColorGrid
						.getItemAtPosition(position));
				editText.setBackgroundColor(textData.getBackgroundColorFinal());
			}
		});

		this.colorGrid = (GridView) view.findViewById(R.id.gridViewColor);
		colorGrid.setAdapter(new ColorGridAdapter(this.activity, -1));
		colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// setTextColor returns the color to display, and that value, not the raw grid
				// color, goes to the preview.
				int color = (Integer) colorGrid.getItemAtPosition(position);
				color = textData.setTextColor(color);
				editText.setTextColor(color);
			}
		});

		return view;
	}

	@Override
	public void onDestroyView() {
		// Clears every font entry and then drops the list, so the adapter holds no items once the
		// view is gone.
		if (fontAdapter != null) {
			if (this.fontAdapter.items != null) {
				int count = this.fontAdapter.items.size();
				for (int i = 0; i < count; i++) {
					this.fontAdapter.items.set(i, null);
				}
			}
			this.fontAdapter.items = null;
		}

		super.onDestroyView();
	}

	class ToolClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The font, color and background tools hide the soft keyboard before showing their
			// panel. The keyboard tool closes the panels and toggles the soft input.
			if (id == R.id.text_lib_font) {
				MessageUtil.hideKeyboard(TextEditFragment.this.getActivity());
				showPanel(1);
			} else if (id == R.id.text_lib_keyboard) {
				showPanel(0);
				((InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			} else if (id == R.id.text_lib_color) {
				((InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				showPanel(2);
			} else if (id == R.id.text_lib_bg_color) {
				((InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				showPanel(3);
			} else if (id == R.id.text_lib_align) {
				// Pre-increment then modulo 3 cycles left, center, right. From 2, (++alignMode) is
				// 3, and 3 % 3 gives 0, which setAlignment stores back.
				setAlignment((++alignMode) % 3);
			} else if (id == R.id.text_lib_ok) {
				String inputText = textData.message;

				// The comparison ignores case, so typed text equal to "preview text" in any case
				// is rejected just like empty input.
				if (inputText.compareToIgnoreCase("Preview Text") != 0
						&& inputText.length() != 0) {
					if (inputText.length() == 0) {
						textData.message = "Preview Text";
					} else {
						textData.message = inputText;
					}

					// With no callback set, OK still hides the keyboard but textData goes nowhere.
					if (callback != null) {
						callback.onTextConfirmed(textData);
					}

					((InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(editText.getWindowToken(),
									0);

				} else {
                    // The toast needs a Context, so activity is fetched again if it was never
                    // cached.
                    if(activity==null)
                        activity = getActivity();
					Toast no_text_alert = Toast.makeText(activity,
							getString(R.string.canvas_text_enter_text),
							Toast.LENGTH_LONG);
					// The toast is moved to the centre using half of its default offsets.
					no_text_alert.setGravity(Gravity.CENTER,
							no_text_alert.getXOffset() / 2,
							no_text_alert.getYOffset() / 2);
					no_text_alert.show();
				}
			}

		}
	}

	class MessageWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
	       
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			 // This runs on every edit, so textData.message always matches the current text. An
			 // empty string becomes the "Preview Text" value that the OK tool rejects.
			 String message = s.toString().compareToIgnoreCase("") == 0 ? "Preview Text"
                     : s.toString();
             
			 textData.message=message;
			
		}

	}

}
