/*
 * Runs a screen that scans QR codes and shows a history of scanned links, using two tab buttons to
 * switch among four frames that depend on login state and whether a history list exists. The scan
 * button starts a scanner activity, and onActivityResult sorts the result. A plain http link is
 * saved to the history database and opened in WebViewActivity, while a link under the offer prefix
 * yields a coupon code that SetCodigoThread sends in the background and reports in a toast.
 * createMenuList rebuilds the history list after each scan or delete and updates the two history
 * fields that the list's click handler and the history tab read. A footer radio group, and on
 * tablets a side menu, open other screens and finish this one.
 */
package cl.fusiona.toyota;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cl.fusiona.toyota.adapters.HistorialAdapter;
import cl.fusiona.toyota.adapters.TabletHomeListAdapter;
import cl.fusiona.toyota.custom.AppActivity;
import cl.fusiona.toyota.database.QrHistorialDBAdapter;
import cl.fusiona.toyota.facade.UserLoginFacade;
import cl.fusiona.toyota.objects.Historial;
import cl.fusiona.toyota.serviceprovider.CreateCuponService;
import cl.fusiona.toyota.utilities.Analytics;
import cl.fusiona.toyota.utilities.Common;
import cl.fusiona.toyota.utilities.CurrentTime;

import java.util.Vector;

public class QrReaderActivity extends AppActivity
{
	private ListView mainList;
	private LayoutInflater mInflater;
	/**
	 * Static and rebuilt in every onCreate; its order must match the position cases in the tablet
	 * menu's click handler.
	 */
	private static Vector<String> menuTitles;
	private TextView qrText;
	private Button scanButton,qrScan,qrHistory;
	/**
	 * Static copy of the list currently bound to the history ListView; item clicks look up their
	 * URL by position here.
	 */
	private static Vector<Historial> historialList;
	/**
	 * Null when the database returns no list, which the history tab takes as "no history" and
	 * answers with the empty-history frame.
	 */
	private Vector<Historial> listaHistorial;
	private RelativeLayout qrReaderLayout,qrHistoryLayout,qrReaderLayoutNoUser,qrHistoryLayoutNoHistorial;
	/**
	 * Set by onActivityResult just before SetCodigoThread starts; read in doInBackground, so it
	 * carries the code of the latest offer scan.
	 */
	private String codigoCupon;
	/**
	 * Created once and shared by every SetCodigoThread run, which shows it before the request and
	 * dismisses it after.
	 */
	private ProgressDialog dialog;
	private ListView historyList;
	private RadioGroup rGroup;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_reader);
        dialog = new ProgressDialog(this);
        qrText = (TextView)findViewById(R.id.urlQrText);
        historialList= new Vector<Historial>();
        qrReaderLayout= (RelativeLayout)findViewById(R.id.frameQrReader);
        qrHistoryLayout= (RelativeLayout)findViewById(R.id.frameQrHistory);
        
        qrReaderLayoutNoUser= (RelativeLayout)findViewById(R.id.frameQrReaderNoUser);
        qrHistoryLayoutNoHistorial= (RelativeLayout)findViewById(R.id.frameQrHistoryNoHistory);
        
        // Logged-in users see the reader frame; others see the no-user frame instead, and the
        // history frames start hidden in both cases.
        if(UserLoginFacade.isLogin(getApplicationContext())){
	         UserLoginFacade.getUserDataFromSharedPreferences(this);
	         qrReaderLayout.setVisibility(View.VISIBLE);
	         qrHistoryLayout.setVisibility(View.GONE);
	         qrReaderLayoutNoUser.setVisibility(View.GONE);
	         qrHistoryLayoutNoHistorial.setVisibility(View.GONE);
        }else{
        	qrReaderLayout.setVisibility(View.GONE);
        	qrHistoryLayout.setVisibility(View.GONE);
        	qrReaderLayoutNoUser.setVisibility(View.VISIBLE);
        	qrHistoryLayoutNoHistorial.setVisibility(View.GONE);
        }
         
        
        
        qrScan=(Button)this.findViewById(R.id.scanTabButton);
        qrHistory=(Button)this.findViewById(R.id.historialButton);
        
        // Loaded once here and handed to createMenuList at the end of onCreate, which binds it and
        // reassigns both history fields.
        listaHistorial= QrHistorialDBAdapter.getList(this.getApplicationContext(), null, null);
        // Scan tab: marks itself pressed and the history tab unpressed, then repeats the login
        // check from onCreate, since the user may have logged in or out meanwhile.
        qrScan.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				
				Analytics.getInstance().trackPage("/codigos_qr");
				
	             qrScan.setBackgroundResource(R.drawable.scan_button_back_pressed);
	             qrScan.setTextColor(Color.WHITE);
	             
	             qrHistory.setBackgroundResource(R.drawable.scan_button_back_unpressed);
	             qrHistory.setTextColor(Color.BLACK);
	             
	        	
	    
	             if(UserLoginFacade.isLogin(getApplicationContext())){
			         qrReaderLayout.setVisibility(View.VISIBLE);
			         qrHistoryLayout.setVisibility(View.GONE);
			         qrReaderLayoutNoUser.setVisibility(View.GONE);
			         qrHistoryLayoutNoHistorial.setVisibility(View.GONE);
		         }else{
		        	qrReaderLayout.setVisibility(View.GONE);
		 
		        	qrHistoryLayout.setVisibility(View.GONE);
		        	qrReaderLayoutNoUser.setVisibility(View.VISIBLE);
		        	
		        	qrHistoryLayoutNoHistorial.setVisibility(View.GONE);
		         }
		         
		         
			}
        	
        });
        
        // History tab: hides both reader frames whatever the login state and shows either the list
        // or the empty-history frame.
        qrHistory.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Analytics.getInstance().trackPage("/codigos_qr/historial");
				qrScan.setBackgroundResource(R.drawable.scan_button_back_unpressed);
	             qrScan.setTextColor(Color.BLACK);
	             
	             qrHistory.setBackgroundResource(R.drawable.scan_button_back_pressed);
	             qrHistory.setTextColor(Color.WHITE);
	             
	        	 qrReaderLayout.setVisibility(View.GONE);
		         qrReaderLayoutNoUser.setVisibility(View.GONE);
	             // listaHistorial follows the list createMenuList last built, so this choice
	             // reflects later scans and deletes.
	             if( listaHistorial!=null){
		        	 qrHistoryLayout.setVisibility(View.VISIBLE);
		        	 qrHistoryLayoutNoHistorial.setVisibility(View.GONE);
		         }else{
		        	 qrHistoryLayout.setVisibility(View.GONE);
		        	 qrHistoryLayoutNoHistorial.setVisibility(View.VISIBLE);
		         }
			}
        	
        });
         
        
        scanButton = (Button)this.findViewById(R.id.scanButton);
        
        scanButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				Analytics.getInstance().trackPage("/codigos_qr/scanear");
			
				// The result comes back to onActivityResult under Common.REQUEST_BARCODE, with the
				// text in SCAN_RESULT and the format in SCAN_RESULT_FORMAT.
				Intent scanIntent = new Intent("cl.fusiona.toyota.SCAN");
				scanIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				startActivityForResult(scanIntent, Common.REQUEST_BARCODE);
				
			}
        	
        });
        
        rGroup = (RadioGroup)findViewById(R.id.footerTabGroup);
        // The QR button is checked before the listener is attached, so this initial selection does
        // not start a navigation.
        rGroup.clearCheck();
		rGroup.check(R.id.qrButton);
		// Each choice starts the matching screen and finishes this one; the default case, which
		// includes the QR button itself, restarts this same activity.
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
	        	Intent toActivity;
	            switch (checkedId) 
	            {
	                case R.id.concesionariosButton:
	                	toActivity = new Intent(getApplicationContext(), ConcesionariosActivity.class);
	                	break;
	                case R.id.cuponeraButton:
	                	toActivity = new Intent(getApplicationContext(), CuponerasActivity.class);
	                	break;
	                case R.id.registroButton:
	                	toActivity = new Intent(getApplicationContext(), RegistroActivity.class);
	                	break;
	                default:
	                	toActivity = new Intent(getApplicationContext(), QrReaderActivity.class);
	                	break;
	            }
				startActivity(toActivity);
				finish();
	        }
	    });
		
		menuTitles = new Vector<String>();
		menuTitles.add("Inicio");
		menuTitles.add("Concesionarios");
		menuTitles.add("Cuponeras");
		menuTitles.add("Lector QR");
		menuTitles.add("Registro");
		
		// Phones are locked to portrait; only tablets build the side menu list.
		if(!Common.isXTablet(getApplicationContext()))
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			createMainMenuList();
		}
		
		createMenuList(listaHistorial);
	      
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		Analytics.getInstance().trackPage("/codigos_qr");
	}
    
    /**
     * Binds menuTitles to the tablet side menu; positions 0 to 4 map to Inicio, Concesionarios,
     * Cuponeras, Lector QR and Registro.
     */
    private void createMainMenuList()
	{
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainList = (ListView) this.findViewById(R.id.homeMenuListView);
		
		TabletHomeListAdapter<String> mainAdapter = new TabletHomeListAdapter<String>(getApplicationContext(), R.id.homeMenuListItem, R.id.itemText, menuTitles, mInflater, 3);
		mainList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				switch(arg2)
				{
					case 0:
						Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
						startActivity(mainActivity);
						finish();
						break;
					case 1:
						Intent concesionariosActivity = new Intent(getApplicationContext(), ConcesionariosActivity.class);
						startActivity(concesionariosActivity);
						finish();
						break;
					case 2:
						Intent cuponerasActivity = new Intent(getApplicationContext(), CuponerasActivity.class);
						startActivity(cuponerasActivity);
						finish();
						break;
					// Position 3 is this screen, so tapping it does nothing.
					case 3:
						break;
					case 4:
						Intent registroActivity = new Intent(getApplicationContext(), RegistroActivity.class);
						startActivity(registroActivity);
						finish();
						break;
					// With five titles no other position occurs; any other value would fall back
					// to the Concesionarios screen.
					default:
						Intent defaultActivity = new Intent(getApplicationContext(), ConcesionariosActivity.class);
						startActivity(defaultActivity);
						finish();
						break;
				}
			}
		});
		mainList.setAdapter(mainAdapter);
	}
    
    /**
     * Both history fields point to the same vector after this call. A null argument clears the
     * ListView adapter; otherwise a new HistorialAdapter and click listener are attached.
     */
    private void createMenuList(Vector<Historial> item){
    	historialList=item; 
    	listaHistorial=item;
    	mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		historyList = (ListView) this.findViewById(R.id.historyListView);
		if(item!=null){
			HistorialAdapter historyAdapter = new HistorialAdapter(getApplicationContext(), R.id.historialListView, R.id.history_title, item, mInflater);
			historyList.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent webViewIntent = new Intent(getApplicationContext(), WebViewActivity.class);
					// Reads the static historialList rather than the adapter, relying on it being
					// the vector this adapter was built from.
					webViewIntent.putExtra("webUrl", historialList.get(arg2).getUrl());
					startActivity(webViewIntent);
				}
			});
			historyList.setAdapter(historyAdapter);
		}else{
			historyList.setAdapter(null);
		}		
    	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
    	// Results are handled only for the scan request, with RESULT_OK and both extras present;
    	// anything else leaves the screen unchanged.
    	if (requestCode == Common.REQUEST_BARCODE)
    	{
    		//handle scan result
    		if(resultCode == RESULT_OK)
    		{
	    		 String contents = intent.getStringExtra("SCAN_RESULT");
	    		 String formato = intent.getStringExtra("SCAN_RESULT_FORMAT");
	    	
	    		 if(contents != null && formato!=null)
		    		{	if( contents.length()>"http://".length()){
			    		if((contents.substring(0,"http://".length())).equals("http://"))
			    		{
			    			Historial historyObject= new Historial();
			    			historyObject.setUrl(contents);
			    			// The one-entry vector v is saved only in the two non-offer branches
			    			// below; an offer scan is not added to history.
			    			historyObject.setDate(CurrentTime.dateBuilder());
			    			Vector<Historial>v= new Vector<Historial>();
			    			v.add(historyObject);
			    			Log.d("Toyota","contents: "+contents+", format: "+formato);
			    			// offer URLs carry the coupon code after the prefix
			    			if(contents.length()>"http://www.ofertas.example/oferta/".length()){
			    			if(((contents.substring(0,"http://www.ofertas.example/oferta/".length())).equals("http://www.ofertas.example/oferta/"))){
			    				
			    				
			    				codigoCupon = contents.substring("http://www.ofertas.example/oferta/".length(), contents.length());
			    				qrText.setText("Código de cupón: " + codigoCupon);
			    				new SetCodigoThread().execute();
			    				
			    			}else{
			    				qrText.setText(contents);
			    				QrHistorialDBAdapter.save(v, getApplicationContext());
			    				Intent webViewIntent = new Intent(getApplicationContext(), WebViewActivity.class);
								webViewIntent.putExtra("webUrl", contents);
								startActivity(webViewIntent);
			    				
			    			}
			    			}else{
								qrText.setText(contents);
			    				QrHistorialDBAdapter.save(v, getApplicationContext());
			    				Intent webViewIntent = new Intent(getApplicationContext(), WebViewActivity.class);
								webViewIntent.putExtra("webUrl", contents);
								startActivity(webViewIntent);
			    			}
			    			// Reloads from the database after every accepted http scan so that the
			    			// list and listaHistorial include the new entry.
			    			createMenuList(QrHistorialDBAdapter.getList(this.getApplicationContext(), null, null));
			    		}
			    		else
			    			qrText.setText(contents);	
		    			}else{
		    				qrText.setText(contents);	
		    			}	    			
		    			
		    		} 
    		}
    	} 
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.delete_history_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        	case R.id.delete_history:
	       		 Log.i("Menu","Delete menu pressed");
	       		 // The null arguments are passed straight to the database adapter; the list is
	       		 // reloaded right after so the screen and listaHistorial match what remains.
	       		 QrHistorialDBAdapter.deleteItem(this.getApplicationContext(), null, null, null);
	       		 createMenuList(QrHistorialDBAdapter.getList(this.getApplicationContext(), null, null));
	       		 return true;
            default:
                // Returning false leaves other menu items to the default handling.
                return false;
        }
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	// On phones the back key falls through to the default handling below.
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		// Only tablets ask for confirmation; there the key is consumed and the dialog
    		// decides.
    		if(Common.isXTablet(getApplicationContext()))
    		{
    			new AlertDialog.Builder(this)
    	        .setTitle("Información")
    	        .setMessage("¿Desea salir de la aplicación?")
    	        .setNegativeButton(android.R.string.no, null)
    	        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
    	                public void onClick(DialogInterface arg0, int arg1) {
    	                	finish();
    	                }
    	        })
    	        .setOnCancelListener(new OnCancelListener() 
    	        {
    				@Override
    				public void onCancel(DialogInterface arg0) 
    				{
    					
    				}
    			})
    	        .create().show();
    			return true;
    		}
    	}
	    	
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Sends the scanned coupon code for the current user. The request runs off the UI thread, and
     * the outcome is read afterwards from static CreateCuponService getters.
     */
    private class SetCodigoThread extends AsyncTask<Void, Void, Void>
    {
    	@Override
    	protected void onPreExecute()
    	{
    		dialog.setMessage("Creando cupón...");
    		dialog.show();
    	}

    	@Override
		protected Void doInBackground(Void... arg0) 
    	{
    		CreateCuponService.setContext(getApplicationContext());
    		CreateCuponService createCupon = new CreateCuponService();
    		// Uses the current user's rut, the code from codigoCupon and the action string
    		// resource; this call gives no return value, and its outcome is read in onPostExecute.
    		createCupon.setCupon(UserLoginFacade.getCurrentRut(), codigoCupon, getApplicationContext().getString(R.string.setCuponAction));
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			// The progress dialog is the single instance created in onCreate and is reused by
			// every run. A screen destroyed meanwhile (rotated) has no window left to dismiss.
			if(!isDestroyed())
				dialog.dismiss();
			
			// A result of "0" counts as failure just like an error flag, and the message from the
			// service is appended to the toast.
			if(CreateCuponService.isError() || CreateCuponService.getResultado().equals("0"))
			{
				Toast.makeText(getApplicationContext(), "Problemas con la creación del cupón: " + CreateCuponService.getMensaje(), Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "El cupón se ha creado satisfactoriamente", Toast.LENGTH_LONG).show(); 
			}
		}
    }
    
}
