/*
 * Runs the app's home screen: six sector images, a brand search box, an options menu, and a
 * data-version check at start-up. A background thread paces a highlight tour of the images by
 * posting ids to a handler on the UI thread, and only the handler changes views. Tapping a sector
 * interrupts that tour and opens SimpleGrid with the sector's id and tab title, while a non-empty
 * search opens Finder. When the device is online, an AsyncTask sends the stored data version to a
 * SOAP service and writes one boolean per category into the PREFS preferences. If any of those
 * booleans is false, it offers an update dialog that leads to Login.
 */
package mobile.sixthContinent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import mobile.sixthContinent.common.MySoap;
import mobile.sixthContinent.common.SimpleGrid;
import mobile.sixthContinent.common.Utility;
import mobile.sixthContinent.goToShopping.Finder;

public class GoToShopActivity extends Activity {
	public static final int NOT_IN_CART = 0;
	public static final int IN_CART = 1;
	public static final int BOUGHT = 2;

	private TextView _info;

	/**
	 * Dialog ids for showDialog, dispatched in onCreateDialog. UPDATE gets its own Si/No dialog,
	 * and the other two share a single Chiudi button.
	 */
	private static final int INSTRUCTION = 1;
	private static final int LEGAL = 0;
	private static final int UPDATE = 2;
	private static final String INSTRUCTION_TEXT = "Aspetti legali, utilizzo marchi e comparazione rosso/verde\n"+
		"a)      Tutti i Marchi e immagini dei prodotti sono di proprietà dei rispettivi titolari, l’utilizzo "+
		"all’interno del sito è protetto dal legislatore che ha previsto una serie di ipotesi in cui è consentito "+
		"l'uso del marchio altrui. Si parla, in dette ipotesi, di \"usi atipici\" del marchio.\n"+
		"In particolare, l'articolo 21, comma 1, del Codice della Proprietà industriale stabilisce che il "+
		"titolare del marchio non può vietare a terzi l'uso nell'attività economica:\n"+
		"a) del loro nome e indirizzo;\n"+
		"b) di indicazioni descrittive del prodotto;\n"+
		"c)del marchio di impresa se \"esso è necessario per indicare la destinazione di un prodotto o servizio, "+
		"purché l'uso sia conforme ai principi della correttezza professionale. Quest'ultima ipotesi costituisce "+
		"l'ipotesi più frequente e più nota di uso atipico del marchio altrui, ossia l'uso del marchio altrui in "+
		"funzione meramente descrittiva."+	
		"b)      La catalogazione delle Aziende in Verdi e Rosse è effettuata sulla base della normativa della “pubblicità comparativa”, ovvero " +
		"sulla “comparazione” tra aziende paragonabili tra di loro, che producono medesimi beni e servizi ed operano sui medesimi mercati e " +
		"fanno riferimento ai medesimi codici S.I.C. (Standard Industrial Classification). Anche i dati  utilizzati per il calcolo dello Score " +
		"Mo.Mo.Sy sono oggettivi, pertinenti, rappresentativi, verificabili e pubblici, ovvero “Utile Netto” (convertito per tutti in US " +
		"Dollar) e “Numero di Dipendenti”, al fine di conoscere effettivamente dove vanno a finire i nostri  soldi e a chi davvero diamo  " +
		"la nostra preferenza negli acquisti." +
		"confronta beni o servizi che soddisfano gli stessi bisogni o si propongono gli stessi obiettivi;" +
		"confronta oggettivamente una o più caratteristiche essenziali, pertinenti, verificabili e rappresentative, compreso eventualmente" +
		" il prezzo, di tali be\tni e servizi;" +
		"non ingenera confusione sul mercato tra i marchi, le denominazioni commerciali, altri segni distintivi, i beni o i servizi " +
		"dell’operatore pubblicitario e quelli di un concorrente;" +
		"non causa discredito o denigrazione di marchi, denominazioni commerciali, altri segni distintivi, beni, servizi, attività o " +
		"posizione di un concorrente, ma si limita ad indicare le aziende che per produrre paragonabili prodotti e servizi operano " +
		"con maggior numero di dipendenti diretti ed indiretti, ovvero appartenente alla filiera produttiva;" +
		"per i prodotti recanti denominazione di origine, si riferisce in ogni caso a prodotti aventi la stessa denominazione."
		+";";
	private static final String LEGAL_TEXT= "SixthContinent e la app Mo.Mo.Sy. costituiscono un Sistema Sociale Digitale in grado di consentire ad"+
		" una Massa-Critica di Consumatori di re-distribuire in maniera equa il denaro sul mercato, infatti "+
		"sostituendo gli acquisti di beni e servizi prodotti dalle aziende catalogate in Rosso con quelli di "+
		"beni e servizi delle aziende Verdi, delle quali vi proponiamo per semplicità alcuni esempi all′interno"+
		" della app, il Consumatore diventa Protagonista del cambiamento ristabilendo con le sue nuove "+
		"abitudini i limiti all′accumulo di denaro e potere di Banche e Corporation che la "+
		"\"deregolamentazione finanziaria\" degli anni ′80 ha rovinosamente abolito conducendoci dritti a questa "+
		"crisi economica.\nLa app Mo.Mo.Sy. è uno strumento utile a individuare con un solo click le aziende"+
		"Rosse in una determinata categoria. Segui il settore consumer di tuo interesse ed accedi alla lista "+
		"delle aziende catalogate tra le Rosse, di queste puoi vederne la carta d’identità che ne riassume "+
		"i dati economici, i beni e servizi prodotti e eventuali informazioni del Gruppo societario di "+
		"appartenenza, inoltre puoi con un solo click interrogare il sistema per visualizzare un elenco "+
		"esemplificativo di aziende alternative catalogate tra le Verdi, che produco beni e servizi similari. "+
		"In particolare nell’icona di colore verde indicante i supermercati, potete oltre che cercare i supermercati"+
		" verdi o rossi, effettuare una vera e propria lista della spesa, utile nella vostra quotidianità, "+
		"potendo visualizzare quali siano i prodotti rossi e quali verdi per ogni categoria di prodotto, "+
		"conservare la lista, stamparla, inviarla sul vostro cellulare o quello di qualcun altro, accedere alla "+
		"medesima lista infuturo e sapere sempre dove vanno a finire i soldi che spendete. "+
		"   Per ulteriori informazioni www.greenredshop.example";

	public static final int USER_ID = 133;
	
	public static final int SWEETS = 13;
	public static final int ALCOLICI = 14;
	public static final int INSCATOLATI = 15;
	public static final int ALIMENTARI = 16;
	public static final int CARNE_SALUMI = 17;
	public static final int FROZEN = 18;

	/**
	 * Values sent as the sectionID extra by the goTo handlers, each paired with the matching tab
	 * string from resources.
	 */
	public static final int ELECTRONIC= 5;
	public static final int FASHION= 2;
	public static final int FURNITURE= 3;
	public static final int SHOPPING= 1;
	public static final int BANK= 6;
	public static final int FUEL= 4;

	/**
	 * Drives the highlight tour. Every goTo handler interrupts it before starting the next
	 * activity.
	 */
	MyThread _thr;
	/**
	 * images and names are parallel by index: names[i] is the caption shown when images[i] is
	 * highlighted, and the handler loops to names.length over images. Both must keep six entries
	 * in the same order (electronic, fashion, shopping, furniture, fuel, bank).
	 */
	ImageView images[];
	String names[] = {"Elettronica", "Moda", "Supermercato", "Mobili", "Carburante e Veicoli", "Banche e Assicurazioni" };
	TextView views[];

	/*
	 * ON CREATE
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		if (Utility.isOnline(this)) {
			// The check runs in the background and onCreate goes on; its onPostExecute shows the
			// update dialog only when at least one category flag comes back false.
			new VersionBackgroundWorker().execute();
		}


		_info = (TextView) findViewById(R.id.main_info);
		images = new ImageView[] { (ImageView) findViewById(R.id.electronic), (ImageView) findViewById(R.id.fashion), (ImageView) findViewById(R.id.shopping), (ImageView) findViewById(R.id.furniture), (ImageView) findViewById(R.id.fuel), (ImageView) findViewById(R.id.bank)};

		//start thread for draw
		Handler h = new MyHandler();

		// The handler is created here on the UI thread, so its messages are handled there. That
		// lets the worker thread post plain ids without touching views.
		_thr = new MyThread(h);
		_thr.start();
		//end draw part

		final EditText etView = (EditText) findViewById(R.id.brand_search_text_search);
		ImageButton searchBtn = (ImageButton) findViewById(R.id.brand_search_button);
		// The button and the keyboard's search action both go through search(etView), so they
		// validate input the same way.
		searchBtn.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				search(etView);
			}
		});

		etView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH)
					search(etView);
				// Returning false leaves the event unconsumed, so the editor's default handling
				// still runs after a search has started.
				return false;
			}
		});
	}


	/**
	 * Has the public void (View) signature that Android requires for an onClick handler named in a
	 * layout; it clears the search box.
	 */
	public void deleteText(View v) {
		EditText etView = (EditText) findViewById(R.id.brand_search_text_search);
		etView.setText("");
	}

	/**
	 * Connectivity is checked before the text, so an offline user sees the connection error even
	 * with an empty box. Only the empty string is rejected; a space-only query is still sent to
	 * Finder, with category -1.
	 */
	private void search(EditText etView) {
		if (Utility.isOnline(GoToShopActivity.this)) {
			String searchedBrand = etView.getText().toString();
			if (!searchedBrand.isEmpty()) {
				Intent i = new Intent(GoToShopActivity.this, Finder.class);
				i.putExtra("toSearch", searchedBrand);
				i.putExtra("category", -1);
				GoToShopActivity.this.startActivity(i);
			} else {
				Toast.makeText(getBaseContext(), getString(R.string.ErrorSearchBrand), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getBaseContext(), getString(R.string.NoConnectionError), Toast.LENGTH_LONG).show();
		}
	}

	public void goToFashion(View v) {
		// This calls MyThread's override, which also posts -2. The handler then clears the caption
		// and restores every image to full alpha before the new screen opens. An interrupt during
		// a sleep ends run through its catch block.
		_thr.interrupt();

		Intent i = new Intent(this, SimpleGrid.class);
		i.putExtra("sectionID", FASHION);
		i.putExtra("categoryName", getString(R.string.FashionTab));
		startActivity(i);
	}

	public void goToBank(View v) {
		_thr.interrupt();

		Intent i = new Intent(this, SimpleGrid.class);
		i.putExtra("sectionID", BANK);
		i.putExtra("categoryName", getString(R.string.BankTab));
		startActivity(i);
	}

	public void goToFurniture(View v) {
		_thr.interrupt();

		Intent i = new Intent(this, SimpleGrid.class);
		i.putExtra("sectionID", FURNITURE);
		i.putExtra("categoryName", getString(R.string.FurnitureTab));
		startActivity(i);
	}

	public void goToShopping(View v) {
		_thr.interrupt();

		Intent i = new Intent(this, SimpleGrid.class);
		i.putExtra("sectionID",SHOPPING);
		i.putExtra("categoryName", getString(R.string.ShoppingTab));
		startActivity(i);
	}

	public void goToFuel(View v) {
		_thr.interrupt();

		Intent i = new Intent(this, SimpleGrid.class);
		i.putExtra("sectionID", FUEL);
		i.putExtra("categoryName", getString(R.string.FuelTab));
		startActivity(i);
	}

	public void goToElectronic(View v) {
		_thr.interrupt();

		Intent i = new Intent(this, SimpleGrid.class);
		i.putExtra("categoryName", getString(R.string.ElectronicTab));
		i.putExtra("sectionID", ELECTRONIC);
		startActivity(i);
	}

	// ************ MENU OPTIONS ********************** //	
	//creazione del menu
	public boolean onCreateOptionsMenu(Menu menu){

		super.onCreateOptionsMenu(menu);
		// Item ids 0, 1 and 2 are the cases in onOptionsItemSelected (Login, legal notes,
		// instructions), so the two must change together.
		menu.add(0,0,0,"Login");
		menu.add(0,1,0,"Note Legali");
		menu.add(0,2,0,"Istruzioni");
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		// An id that matches no case still reaches the generic builder below and produces a Chiudi
		// dialog with an empty message and title.
		String text = "";
		String title = "";

		switch (id) {
			case LEGAL:
				text = LEGAL_TEXT;
				title = "Note Legali";
				break;

			case INSTRUCTION:
				text = INSTRUCTION_TEXT;
				title = "Istruzioni";
				break;

			// UPDATE returns early with its own dialog. Si opens Login and finishes this activity;
			// No only cancels, and the data is left as it is.
			case UPDATE:
				text = "La tua versione dei dati non è aggiornata.\nVuoi eseguire l'aggiornamento?";
				title = "Aggiornamento";
				builder = new AlertDialog.Builder(this);
				builder.setMessage(text)
					   .setCancelable(false)
					   .setTitle(title)
					   .setPositiveButton("Si", new DialogInterface.OnClickListener() {
							   public void onClick(DialogInterface dialog, int id) {
									GoToShopActivity.this.startActivity(new Intent(GoToShopActivity.this, Login.class));
									finish();
							   }
						})
						.setNegativeButton("No", new  DialogInterface.OnClickListener() {
							   public void onClick(DialogInterface dialog, int id) {
								   	dialog.cancel();
							   }
						});

				return builder.create();
		}
		// LEGAL and INSTRUCTION share this builder and differ only in the text and title set by
		// the switch.
		builder = new AlertDialog.Builder(this);
		builder.setMessage(text)
			   .setCancelable(false)
			   .setTitle(title)
			   .setPositiveButton("Chiudi", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
			       }
			  });

		return builder.create();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:{
			// Writes autoLogin=false, firstLogin=false and loginClicked=true. commit writes
			// synchronously, so the values are stored before Login starts; finish then removes
			// this screen from the back stack.
			SharedPreferences pref = getSharedPreferences("PREFS", 0);
			SharedPreferences.Editor editor = pref.edit();

			editor.putBoolean("autoLogin", false);
			editor.putBoolean("firstLogin", false);
			editor.putBoolean("loginClicked", true);

			editor.commit();
			startActivity(new Intent(GoToShopActivity.this,Login.class));
			finish();
		}
		break;

		case 1:
			showDialog(LEGAL);
			break;

		case 2:
			showDialog(INSTRUCTION);
			break;
		}
		// Returns false even when an item was handled.
		return false;
	}

	/**
	 * Receives the ids from MyThread. An id of 0 or more dims every image to alpha 125, sets the
	 * chosen one to 255, fades in its caption and shows names[id]. Any negative id clears the
	 * caption and restores all images: -1 marks the normal end of the tour and -2 marks an
	 * interrupt.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message m) {
			Bundle bun = m.getData();

			if (bun.containsKey("id")) {
				int value = bun.getInt("id");
				if (value >= 0) {
					Animation fadeInAnimation = AnimationUtils.loadAnimation(GoToShopActivity.this, R.anim.fade_in);
					showOne(value);
					_info.startAnimation(fadeInAnimation);
					_info.setText(names[value]);
				} else {
					if (value == -1) {
						_info.setText("");
						showAll();
					} else {
						_info.setText("");
						showAll();
					}
				}
			}
		}

		/**
		 * Images are dimmed to alpha 125 out of 255, not hidden, so they stay visible and tappable
		 * during the tour.
		 */
		private void hideAll() {
			for (int i = 0; i < names.length; i++) {
				images[i].setAlpha(125);
			}
		}

		private void showOne(int id) {
			hideAll();
			images[id].setAlpha(255);
		}

		private void showAll() {
			for (int i = 0; i < names.length; i++) {
				images[i].setAlpha(255);
			}
		}

		private void showImages() {
			for (int i = 0; i < names.length; i++) {
				images[i].setAlpha(255);
			}
		}
	}

	class MyThread extends Thread {
		private Handler h;

		public MyThread(Handler h) {
			this.h = h;
		}

		/**
		 * Timing: 2 s before the first highlight, 2 s on each of the six images, then 1 s more
		 * before -1. That is 2000 + 6 × 2000 + 1000 = 15000 ms in all.
		 */
		public void run() {
			// The empty catch ends the tour silently on interrupt. The only id sent after that is
			// the -2 from interrupt() itself.
			try {
				Thread.sleep(2000);

				for (int i = 0; i < names.length; i++) {
					notifyMessage(i);
					Thread.sleep(2000);
				}
				Thread.sleep(1000);
				notifyMessage(-1);
			} catch (InterruptedException e) {}
		}

		private void notifyMessage(int id) {
			// obtainMessage ties the message to h, so sendMessage queues it on the handler's
			// thread whichever thread calls this.
			Message m = h.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("id", id);
			m.setData(b);

			h.sendMessage(m);
		}	

		/**
		 * super.interrupt() runs first, then -2 is posted from the caller's thread. The handler
		 * resets the images even if the tour has already finished.
		 */
		public void interrupt() {
			super.interrupt();
			notifyMessage(-2);
		}
	}

	/*
	 * SOAP CALL
	 */
	private class VersionBackgroundWorker extends AsyncTask<Void,Void,Boolean> {
		/**
		 * A new worker is built for each execute, so with TESTING set, "_testing" is appended only
		 * once. The endpoint becomes NAMESPACE + METHOD_NAME + ".php".
		 */
		private String METHOD_NAME = "mobile_version";
		private String NAMESPACE = "http://203.0.113.10/WebServices/Mobile/";
		private String URL;
		private Boolean TESTING = false;

		@Override
		protected Boolean doInBackground(Void... data) {
			HashMap<String,Object> param = new HashMap<String,Object>();
			
			// The data version stored on the device is sent as the "version" parameter.
			param.put("version", Utility.getVersionDB(GoToShopActivity.this));

			if (TESTING)
				METHOD_NAME += "_testing";
			
			URL = NAMESPACE+METHOD_NAME+".php";
			
			Log.v("param", param.toString());
			
			MySoap soap = new MySoap(METHOD_NAME,NAMESPACE,URL,param);
			String result = soap.executeSoap();

			// cifre-info1;info2;...;info3 
			String[] result_split = result.split("-");
			// The reply looks like "<version>-<name>:<bool>;<name>:<bool>;...". For example,
			// "7-a:true;b:false" stores version 7, writes a=true and b=false, and makes the task
			// return true. A reply that is not of this form (an error text, or the empty string of
			// a failed call) asks for no update.
			try {
				// An empty reply or one without digits before the first "-" fails here with
				// NumberFormatException. A reply without "-" fails at result_split[1] with
				// ArrayIndexOutOfBoundsException.
				int version = Integer.parseInt(result_split[0]);

				// This is stored before the flag list is read, so a reply such as "7" still stores
				// 7 and then returns false.
				Utility.setVersionDBTemp(GoToShopActivity.this, version);

				String[] updateStates = result_split[1].split(";");

				// The editor is committed only after every entry parses. If an entry has no ":",
				// the exception skips the commit and none of the flags from that reply are saved.
				SharedPreferences pref = getSharedPreferences("PREFS", 0);
				SharedPreferences.Editor editor = pref.edit();

				int falseCount = 0;
				for (String state : updateStates) {
					String[] state_split = state.split(":");
					String categoryName = state_split[0];
					// Boolean.parseBoolean gives true only for "true", ignoring case. Any other
					// text, such as "yes" or "1", counts as false and requests an update.
					boolean value = Boolean.parseBoolean(state_split[1]);
				
					if (!value)
						++falseCount;

					// The category name is used directly as the PREFS key. With duplicates the
					// last value is kept, but every false is counted: "a:false;a:true" stores
					// a=true and still returns true.
					editor.putBoolean(categoryName, value);
				}
				editor.commit();

				return falseCount != 0;
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean updateNeeded) {
			// The dialog is skipped if the activity is already finishing, for example after Login
			// was chosen from the menu while the check was running.
			if (updateNeeded && !isFinishing())
				showDialog(UPDATE);
		}
	}
}
