/*
 * Caches the child views of one row so that each is found with findViewById only once. Each getter
 * does the lookup on its first call and then returns the stored view.
 */
package mobile.sixthContinent.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ObjectListCache {
	private View _baseView;

	private TextView _rating;
	private TextView _name;
	private TextView _notes;
	private ImageView _iconView;
	private ImageView _iconNotes;
	private ImageView _iconBasket;

	/**
	 * Every getter searches this base view, so it must be non-null before the first lookup.
	 */
	public ObjectListCache( View baseView){
		_baseView=baseView;
	}

	/**
	 * The id only matters on the first call; later calls return the cached view even when they
	 * pass a different id.
	 */
	public TextView getFirstTextView(int TextViewID){
		if(_rating==null)
			_rating=(TextView)_baseView.findViewById(TextViewID);
		return _rating;
	}

	public TextView getSecondTextView(int TextViewID){
		if(_name==null)
			_name=(TextView)_baseView.findViewById(TextViewID);
		return _name;
	}

	public TextView getThirdTextView(int TextViewID){
		if(_notes==null)
			_notes=(TextView)_baseView.findViewById(TextViewID);
		return _notes;
	}

	public ImageView getIconImageView(int ImageViewID){
		if(_iconView==null)
			_iconView=(ImageView)_baseView.findViewById(ImageViewID);
		return _iconView;
	}

	public ImageView getSecondIconImageView(int ImageViewID){
		if(_iconNotes==null)
			_iconNotes=(ImageView)_baseView.findViewById(ImageViewID);
		return _iconNotes;
	}

	public ImageView getThirdIconImageView(int ImageViewID){
		if(_iconBasket==null)
			_iconBasket=(ImageView)_baseView.findViewById(ImageViewID);
		return _iconBasket;
	}
}
