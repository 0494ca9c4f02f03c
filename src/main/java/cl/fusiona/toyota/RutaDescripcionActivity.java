/*
 * Shows a list of route instructions, each joined with its distance to the next step. Before this
 * activity is created, callers pass both vectors to the static setters; onCreate then merges them
 * with createCompoundArray and shows the result with createMenuList. On tablets it also builds the
 * side menu, which opens other screens and finishes this one.
 */
package cl.fusiona.toyota;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cl.fusiona.toyota.adapters.RutaListAdapter;
import cl.fusiona.toyota.adapters.TabletHomeListAdapter;
import cl.fusiona.toyota.custom.AppActivity;
import cl.fusiona.toyota.utilities.Common;

import java.util.Vector;

public class RutaDescripcionActivity extends AppActivity{

	private LayoutInflater mInflater;
	private ListView homeList;
	private ListView mainList;
	
	/**
	 * Rebuilt empty in each onCreate and filled only by createCompoundArray, before createMenuList
	 * shows it.
	 */
	private Vector<String> onRouteInstructionsList;
	
	private static Vector<String> menuTitles;
	
	/**
	 * Static, so values passed to the setters stay for every later instance until replaced.
	 */
	private static Vector<String> onRouteInstructions;
	private static Vector<String> onRouteInstructionsNextDistance;
	
	/**
	 * Inicializa los distintos componentes del layout y la lista de instrucciones de la ruta
	 */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.ruta_descripcion_layout);
        
        menuTitles = new Vector<String>();
        onRouteInstructionsList = new Vector<String>();
        
        menuTitles.add("Inicio");
        menuTitles.add("Concesionarios");
        menuTitles.add("Cuponeras");
        menuTitles.add("Lector QR");
        menuTitles.add("Registro");
        
        if(!Common.isXTablet(getApplicationContext())) 
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	else 
    		createMainMenuList();
        
        // Must run before createMenuList, which hands this filled list to the adapter.
        createCompoundArray();
        
        createMenuList();
    }
    
    private void createMainMenuList()
    {
    	mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    	mainList = (ListView) findViewById(R.id.homeMenuListView);
    	// The last argument, 1, equals the index of "Concesionarios", the entry whose click does
    	// nothing below.
    	TabletHomeListAdapter<String> adapter = new TabletHomeListAdapter<String>(this.getApplicationContext(), R.id.homeMenuListItem, R.id.itemText, menuTitles, mInflater, 1);
    	
    	OnItemClickListener listener = new OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				
				Intent intent;
				
				// 0, 2, 3 and 4 open Inicio, Cuponeras, Lector QR and Registro and finish this
				// screen; 1 does nothing; any other position opens ConcesionariosActivity.
				switch(position) 
				{
					case 0:
						intent = new Intent(getApplicationContext(), MainActivity.class);
		            	startActivity(intent);
		            	finish();
						break;
					case 1:
						break;
					case 2:
						intent = new Intent(getApplicationContext(), CuponerasActivity.class);
		            	startActivity(intent);
		            	finish();
						break;
					case 3:
						intent = new Intent(getApplicationContext(), QrReaderActivity.class);
		            	startActivity(intent);
		            	finish();
						break;
					case 4:
						intent = new Intent(getApplicationContext(), RegistroActivity.class);
						startActivity(intent);
						finish();
						break;
					default:
						intent = new Intent(getApplicationContext(), ConcesionariosActivity.class);
						startActivity(intent);
		            	finish();
						break;
				}
			}
		};
		
    	mainList.setOnItemClickListener(listener);
    	mainList.setAdapter(adapter);
    }
    
    private void createMenuList()
    {
    	RutaListAdapter adapter;
    	mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    	homeList = (ListView) findViewById(R.id.rutaListView);
    	
    	// onCreate assigns this list before calling here, so the null branch is not taken on that
    	// path.
    	if(onRouteInstructionsList != null)
    	{
    		adapter = new RutaListAdapter(this.getApplicationContext(), R.id.rutaListItem, R.id.itemText, onRouteInstructionsList, mInflater);
    	
    		// Taps on a route step do nothing.
    		OnItemClickListener listener = new OnItemClickListener() {

    			public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
    			{
    			}
    		}; 
    		
    		homeList.setOnItemClickListener(listener);
    		homeList.setAdapter(adapter);
    	}
    	else
    	{
    		homeList.setAdapter(null);
    	}
    }
    
    private void createCompoundArray()
    {
    	// Pairs the two vectors by index up to the shorter length; for instructions ["A","B","C"]
    	// and distances ["1","2"] it adds "A-1" and "B-2", and "C" is dropped. If either vector is
    	// null, the list stays empty.
    	if(onRouteInstructions != null && onRouteInstructionsNextDistance != null)
    	{
    		if(onRouteInstructions.size() == onRouteInstructionsNextDistance.size())
    		{
    			for(int i = 0; i < onRouteInstructions.size(); i++)
    			{
    				onRouteInstructionsList.add(onRouteInstructions.get(i)+"-"+onRouteInstructionsNextDistance.get(i));
    			}
    		}
    		else if(onRouteInstructions.size() > onRouteInstructionsNextDistance.size())
    		{
    			for(int i = 0; i < onRouteInstructionsNextDistance.size(); i++)
    			{
    				onRouteInstructionsList.add(onRouteInstructions.get(i)+"-"+onRouteInstructionsNextDistance.get(i));
    			}
    		}
    		else if(onRouteInstructions.size() < onRouteInstructionsNextDistance.size())
    		{
    			for(int i = 0; i < onRouteInstructions.size(); i++)
    			{
    				onRouteInstructionsList.add(onRouteInstructions.get(i)+"-"+onRouteInstructionsNextDistance.get(i));
    			}
    		}
    	}
    }
    
    /**
     * Stores the given Vector itself, so the caller's later changes show on the next onCreate.
     */
    public static void setOnRouteInstructions(Vector<String> instructions) 
    {
    	onRouteInstructions = instructions;
    }
    
    public static void setOnRouteInstructionsNextDistance(Vector<String> distances)
    {
    	onRouteInstructionsNextDistance = distances;
    }
    
}
