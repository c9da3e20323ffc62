package mobile.sixthContinent.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.HashMap;
import java.util.List;

import mobile.sixthContinent.R;
import mobile.sixthContinent.goToShopping.CI;

/**
 * Lists Brand rows and allows a single selection. _currentCheck holds the selected position, and
 * -1 means nothing is selected.
 */
public class CopyOfAdapter_SimpleList extends ArrayAdapter<Brand>{
	public ImageLoader imageLoader; 

	private int _resource;
	private LayoutInflater _inflater;
	private Context _context;
	private Button _doneButton;
	private int _currentCheck;
	/**
	 * Checkboxes work only when this is non-null and non-empty. Otherwise they are hidden.
	 */
	private String _isInShopping;

	public CopyOfAdapter_SimpleList(Context context,int resourceId,List<Brand> objects,Button done,String shop){
		super(context,resourceId,objects);
		_resource=resourceId;
		_inflater=LayoutInflater.from(context);
		_context=context;
		_currentCheck=-1;
		_doneButton=done;
		_isInShopping=shop;
		
		this.imageLoader=new ImageLoader(context);
	}

	/**
	 * A recycled convertView keeps its earlier state, so text, images, check state and listeners
	 * are set again on every call.
	 */
	public View getView(final int position, View convertView, final ViewGroup parent){
		final Brand currentBrand=getItem(position);

		//Se la variabile convertView (è null per riferimento dunque se è un riferimento vuoto)
		//allora il riferimento convertView punterà alla view creata con inflater parsando il layout xml.
		//quindi gli assegno una view che è cmq presente perchè se esiste uso quella vecchia
		//altrimenti utilizzo quella nuova
		if(convertView==null)
			convertView=_inflater.inflate(_resource,null);

		//recupero le componenti dal layout
		TextView idProdView=(TextView)convertView.findViewById(R.id.brand_search_item_id);
		ImageView iconProdView=(ImageView)convertView.findViewById(R.id.brand_search_item_icon_brand);
		TextView nameProdView=(TextView)convertView.findViewById(R.id.brand_search_item_name);
		TextView ratingProdView = (TextView)convertView.findViewById(R.id.brand_search_item_rating);
		final CheckBox checkBoxView = (CheckBox)convertView.findViewById(R.id.brand_search_item_check_box);
		ImageView arrowView = (ImageView)convertView.findViewById(R.id.brand_search_item_arrow);
		TextView iconText = (TextView)convertView.findViewById(R.id.brand_search_item_icon_text);

		//setto i parametri
		idProdView.setText(""+currentBrand.getId());
		if(currentBrand.getLogo()!=null){
			iconProdView.setVisibility(View.VISIBLE);
			iconProdView.setImageBitmap(currentBrand.getLogo());
			iconText.setVisibility(View.GONE);
		}
		else{
			iconProdView.setImageResource(R.drawable.no_image_logo);
			iconText.setVisibility(View.GONE);
		}
		nameProdView.setText(Html.fromHtml(currentBrand.getName()));
		nameProdView.setGravity(Gravity.CENTER);

		// Positive values get a leading "+": 1.5 shows "+1.50", 0 shows "0.00" (both green) and -2
		// shows "-2.00" (red). String.format uses the default locale, so the decimal separator may
		// be a comma.
		float rating = currentBrand.getRating();
		if(rating>=0)
		{
			if(rating==0)
				ratingProdView.setText(String.format("%.2f",rating));
			else
				ratingProdView.setText("+"+String.format("%.2f",rating));
			ratingProdView.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.corner_rating_green));
		}
		else
		{
			ratingProdView.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.corner_rating_red));
			ratingProdView.setText(String.format("%.2f", rating));
		}
		ratingProdView.setGravity(Gravity.CENTER);

		//gestisco la spunta nella checkbox
		if(_isInShopping!=null&&!_isInShopping.isEmpty()){
			// The check state comes from _currentCheck, not from the recycled view, so only the
			// selected position is shown ticked.
			if(_currentCheck==position)
				checkBoxView.setChecked(true);
			else
				checkBoxView.setChecked(false);

			// The previous row is unchecked by redrawing the rows on screen, which take their check
			// state from _currentCheck; a row scrolled off takes it when it comes back.
			checkBoxView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){        				
					//Deselezionare elemento precedente 
					if(_currentCheck!=-1)
						notifyDataSetChanged();
					else if(_doneButton!=null){
						// The done button is enabled only on the first selection, while
						// _currentCheck is still -1.
						_doneButton.setEnabled(true);
					}

					_currentCheck=position;
				}
			});


			//caso in cui l'utente premi sulla riga ma non direttamente sulla checkbox
			//in questa maniera comunque seleziona l'elemento evitando spiacevolezze da 
			//parte degli utilizzatori
			convertView.setOnClickListener(new View.OnClickListener(){
				// A tap anywhere on the row selects it as well. Unlike the checkbox tap, this also
				// sets the done button's background.
				public void onClick(View v){
					//Deselezionare elemento precedente 
					if(_currentCheck!=-1)
						notifyDataSetChanged();
					else if(_doneButton!=null){
						_doneButton.setBackgroundResource(R.drawable.btn_blue);
						_doneButton.setEnabled(true);
					}
					_currentCheck=position;
					checkBoxView.setChecked(true);
				}
			});			
		}
		else
			checkBoxView.setVisibility(View.INVISIBLE);


		arrowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request starts only when online. Otherwise a toast is shown.
				if(Utility.isOnline(_context))
				{
					new LoadInfoBackgroundWorker().execute(currentBrand);
				}
				else
					Toast.makeText(_context, _context.getString(R.string.NoConnectionError), Toast.LENGTH_LONG).show();			
			}
		});


		// Without a done button the checkbox stays hidden, even in shopping mode.
		if(_doneButton==null)
			checkBoxView.setVisibility(View.INVISIBLE);
		return convertView;
	}

	//getter per il prodotto selezionato
	public Brand getBrand(){
		// Call this only after a selection. With nothing selected the position is -1.
		return this.getItem(_currentCheck);
	}

	//getter per il numero di elemento selezionato
	public int getPositionSelected(){
		return _currentCheck;
	}

	//classe per i la chiamata ws che recupera i dati dell'elemento selezionato
	public class LoadInfoBackgroundWorker extends AsyncTask<Brand,Void,String>{
		private final String METHOD_NAME = "mobile_CI_azienda";
		private String NAMESPACE;
		private String URL;

		private Brand currentBrand;

		protected void onPreExecute(){
			super.onPreExecute();

			SharedPreferences prefs= _context.getSharedPreferences("PREFS",0);

			//recupero il namespace memorizzato 
			NAMESPACE=prefs.getString("NAMESPACE","-1");
			URL=NAMESPACE+METHOD_NAME+".php";
			progressDialog = new ProgressDialog(_context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle("Waiting... ");
			// The dialog cannot be cancelled and is dismissed only in onPostExecute.
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Download brand informations");
			progressDialog.setIndeterminate(true);
			progressDialog.show();

		}

		protected String doInBackground(Brand... param){
			HashMap<String,Object> params = new HashMap<String,Object>();
			currentBrand=param[0];
			// A company id of -1 or 0 means none, so the brand id is sent. onPostExecute applies
			// the same rule to the "id" extra, and the two must agree.
			if(currentBrand.getCompanyId()==-1||currentBrand.getCompanyId()==0)
				params.put("id", currentBrand.getId());
			else
				params.put("id", currentBrand.getCompanyId());

			params.put("eur", 0);
			params.put("categoria", currentBrand.getCategory());

			MySoap soap = new MySoap(METHOD_NAME,NAMESPACE,URL,params);

			return soap.executeSoap();
		}

		protected void onPostExecute(String result){
			super.onPostExecute(result);

			progressDialog.dismiss();
			
			Intent intent=new Intent(_context,CI.class);
			
			// Required because _context may not be an Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Log.v("debug", "companyID:"+currentBrand.getCompanyId()+" brandID:"+currentBrand.getId());
			if(currentBrand.getCompanyId()==-1||currentBrand.getCompanyId()==0)
				intent.putExtra("id", ""+currentBrand.getId());
			else
				intent.putExtra("id",""+currentBrand.getCompanyId());
			
			intent.putExtra("name", currentBrand.getName());
			intent.putExtra("category", currentBrand.getCategory());
			// This is an empty string when the SOAP call failed.
			intent.putExtra("data", result);
			_context.startActivity(intent);
		}
	}
	
	private ProgressDialog progressDialog;

}
