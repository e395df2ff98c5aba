/*
 * Custom view that holds a stack of DragableMultilineTextObject blocks, draws each in list order
 * and frames the selected one. Touches go to the last-added block first. The first block whose
 * grab hits becomes selected, and blocks checked before it still receive the event. The text,
 * colour and font setters act only on the selected block, and edval mirrors its text.
 */
package com.ralvonia.smartess.video.maker.image.editor.pakage;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DrawText extends View {
	public ArrayList<DragableMultilineTextObject> text_objects;
	public DragableMultilineTextObject selectedTextObject = null;
	public String edval="";
	int SelectedTextObjectNo=-1;
	Context context;

	public DrawText(Context ctx) {
		super(ctx);
		context = ctx;
		text_objects = new ArrayList<DragableMultilineTextObject>();
		selectedTextObject = null;
		SelectedTextObjectNo = -1;
		edval = "";

	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (DragableMultilineTextObject text_object : text_objects) {
			text_object.draw(canvas);
			if (text_object == selectedTextObject) {
				text_object.drawRect(canvas);
				// Requesting another frame while drawing the selected block keeps the view
				// redrawing for as long as something is selected.
				invalidate();
			}
		}
	}

	/**
	 * Keeps the first txtlength blocks. For example, with 5 blocks and txtlength 2, the loop
	 * removes index 2 twice, leaving blocks 0, 1 and 4, and then the last is dropped to leave 0
	 * and 1. If txtlength is at least size - 1, only the last block is removed.
	 */
	public void removeObject(int txtlength) {
		if (text_objects != null && text_objects.size() > 0) {
			int l = text_objects.size() - 1;
			for (int i = txtlength; i < l; i++) {
				text_objects.remove(txtlength);
			}

			text_objects.remove(text_objects.size() - 1);
		}
		selectedTextObject = null;
		SelectedTextObjectNo = -1;
		invalidate();

	}

	public void addText() {
		// The new block is centred from the view's current size, so the view should be laid out
		// first or the block starts at (0, 0).
		text_objects.add(new DragableMultilineTextObject(context, getWidth(), getHeight()));
		int length = text_objects.size() - 1;
		selectedTextObject = text_objects.get(length);
		SelectedTextObjectNo = length;
		postInvalidate();
	}

	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Scanning from the end makes the newest block win where blocks overlap; blocks that miss
		// still get handleTouch, which clears their touched flags on a press.
		for (int i = text_objects.size() - 1; i >= 0; i -= 1) {
			DragableMultilineTextObject text_object = text_objects.get(i);
			if (text_object.grab(x, y)) {
				selectedTextObject = text_object;
				SelectedTextObjectNo = i;
				edval = selectedTextObject.typeString;
				selectedTextObject.handleTouch(event);
				break;
			} else {
				text_object.handleTouch(event);
				selectedTextObject = null;
				SelectedTextObjectNo = -1;
			}
		}

		// Returning false on a press means Android sends the rest of that gesture to other views.
		if (selectedTextObject == null) {
			return false;
		} else {
			invalidate();
			return true;
		}

	}

	public void setTypeText(String txt) {
		if (selectedTextObject != null) {
			selectedTextObject.typeString = txt;
			edval = txt;
		}
		postInvalidate();
	}

	public void setTextColor(int txtColor) {
		if (selectedTextObject != null) {
			selectedTextObject.setTextColor(txtColor);
		}
		invalidate();
	}

	public void setTextTypeface(int position) {

		if (selectedTextObject != null) {
			selectedTextObject.setTextTypeface(position);
		}
		invalidate();
	}

	public void removeText() {
		if (SelectedTextObjectNo != -1) {
			text_objects.remove(SelectedTextObjectNo);
		}
		selectedTextObject = null;
		SelectedTextObjectNo = -1;
		postInvalidate();

	}

	public void refreshViewForDraw() {
		selectedTextObject = null;
		SelectedTextObjectNo = -1;
		postInvalidate();
	}

}
