/*
 * Shows the signed-in user's coupons and the app's tab and side-menu navigation. When the login
 * check passes and there is internet, GetCuponesThread calls GetCuponesService in the background
 * and then reads its results through the service's static getters. On success it saves the coupons
 * from CuponesFacade to the local database, and createCuponerasList rebuilds the list from that
 * database. Tapping a coupon opens CuponActivity with its id. Tablets also get a menu list and a
 * confirmation dialog before closing; phones are locked to portrait.
 */
package cl.fusiona.toyota;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cl.fusiona.toyota.adapters.CuponerasHistoriaListAdapter;
import cl.fusiona.toyota.adapters.TabletHomeListAdapter;
import cl.fusiona.toyota.custom.AppActivity;
import cl.fusiona.toyota.database.CuponesDBAdapter;
import cl.fusiona.toyota.facade.CuponesFacade;
import cl.fusiona.toyota.facade.UserLoginFacade;
import cl.fusiona.toyota.objects.Cupon;
import cl.fusiona.toyota.serviceprovider.GetCuponesService;
import cl.fusiona.toyota.utilities.Analytics;
import cl.fusiona.toyota.utilities.Common;

import java.util.Vector;

public class CuponerasActivity extends AppActivity
{
	private ListView mainList;
	private ListView cuponesList;
	private LayoutInflater mInflater;
	private ProgressDialog dialog;
	private Vector<Cupon> cupones;
	private RadioGroup rGroup;
	private static Vector<String> menuTitles;
	private RelativeLayout cuponerasWithUserLayout;
	private RelativeLayout cuponerasNoUserLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuponeras);

		// Shared with GetCuponesThread, which shows it before the download and dismisses it
		// afterwards.
		dialog = new ProgressDialog(this);
		cupones = new Vector<Cupon>();

		// layout tab menu
		rGroup = (RadioGroup) findViewById(R.id.footerTabGroup);
		// The coupon tab is checked before the listener is attached further down, so this first
		// selection does not start an activity or finish this one.
		rGroup.clearCheck();

		rGroup.check(R.id.cuponeraButton);

		cuponerasWithUserLayout = (RelativeLayout) findViewById(R.id.frameCuponerasWithUser);
		cuponerasNoUserLayout = (RelativeLayout) findViewById(R.id.frameCuponerasNoUser);

		// Only a logged-in user sees the coupon layout and triggers a download; otherwise only the
		// no-user frame is visible.
		if (UserLoginFacade.isLogin(getApplicationContext()))
		{
			UserLoginFacade.getUserDataFromSharedPreferences(this);
			
			cuponerasWithUserLayout.setVisibility(View.VISIBLE);
			cuponerasNoUserLayout.setVisibility(View.GONE);
			
			// Without a connection the list is never filled; the screen only shows a toast.
			if (Common.haveInternet(getApplicationContext()))
				new GetCuponesThread().execute();
			else
				Toast.makeText(
						getApplicationContext(),
						"Para visualizar sus cupones, debe tener conexión a internet...",
						Toast.LENGTH_LONG).show();
		} else
		{
			cuponerasWithUserLayout.setVisibility(View.GONE);
			cuponerasNoUserLayout.setVisibility(View.VISIBLE);
		}

		// Every tab change starts the target screen and finishes this one. Choosing the coupon tab
		// again therefore relaunches this same class.
		rGroup.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				Intent intent;

				switch (checkedId)
				{
				case R.id.concesionariosButton:
					intent = new Intent(getApplicationContext(), ConcesionariosActivity.class);
					break;

				case R.id.cuponeraButton:
					intent = new Intent(getApplicationContext(), CuponerasActivity.class);
					break;

				case R.id.qrButton:
					intent = new Intent(getApplicationContext(), QrReaderActivity.class);
					break;

				case R.id.registroButton:
					intent = new Intent(getApplicationContext(), RegistroActivity.class);
					break;

				default:
					intent = new Intent(getApplicationContext(), CuponerasActivity.class);
					break;
				}

				startActivity(intent);
				finish();
			}
		});

		// Static and rebuilt on each onCreate. Its order must match the position switch in
		// createMainMenuList: 0 Inicio, 1 Concesionarios, 2 Cuponeras, 3 Lector QR, 4 Registro.
		menuTitles = new Vector<String>();
		menuTitles.add("Inicio");
		menuTitles.add("Concesionarios");
		menuTitles.add("Cuponeras");
		menuTitles.add("Lector QR");
		menuTitles.add("Registro");

		// determinar si es celular o tableta.
		if (!Common.isXTablet(getApplicationContext()))
		{
			// cel
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else
		{
			// es tablet
			createMainMenuList();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Analytics.getInstance().trackPage("/cuponeras");
	}
	
	private void createMainMenuList()
	{
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainList = (ListView) findViewById(R.id.homeMenuListView);

		TabletHomeListAdapter<String> adapter = new TabletHomeListAdapter<String>(
				getApplicationContext(), R.id.homeMenuListItem, R.id.itemText,
				menuTitles, mInflater, 2);

		OnItemClickListener listener = new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position,
					long id)
			{
				Intent intent;

				// Position 2 is this screen, so it does nothing. Any position outside 0–4 falls
				// back to the dealers screen.
				switch (position)
				{
				case 0:
				{
					intent = new Intent(getApplicationContext(), MainActivity.class);
					startActivity(intent);
					finish();
					break;
				}
				case 1:
				{
					intent = new Intent(getApplicationContext(), ConcesionariosActivity.class);
					startActivity(intent);
					finish();
					break;
				}
				case 2:
				{
					// cuponeras ya estamos acá..

					break;
				}
				case 3:
				{
					intent = new Intent(getApplicationContext(), QrReaderActivity.class);
					startActivity(intent);
					finish();
					break;
				}
				case 4:
				{
					intent = new Intent(getApplicationContext(), RegistroActivity.class);
					startActivity(intent);
					finish();
					break;
				}
				default:
				{
					intent = new Intent(getApplicationContext(), ConcesionariosActivity.class);
					startActivity(intent);
					finish();
					break;
				}
				}

			}
		};

		mainList.setOnItemClickListener(listener);

		mainList.setAdapter(adapter);
	}

	private class GetCuponesThread extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			dialog.setMessage("Obteniendo cupones...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			// The context is set on the class before the instance is created. Results are read
			// later in onPostExecute through static getters, so they are shared state between the
			// background and UI threads.
			GetCuponesService.setContext(getApplicationContext());
			GetCuponesService getCupones = new GetCuponesService();
			getCupones
					.setCupon(
							UserLoginFacade.getCurrentRut(),
							getApplicationContext().getString(
									R.string.getCuponesAction));

			return null;
		}

		@Override
		protected void onPostExecute(Void params)
		{
			// A screen destroyed meanwhile (rotated) has no window left to dismiss.
			if (!isDestroyed())
				dialog.dismiss();

			// Success needs no error flag and a result other than "0". The list is then built from
			// the database after saving, so it shows the stored rows rather than only the fetched
			// ones. Any other outcome shows the service message in a toast.
			if (!GetCuponesService.isError() && !GetCuponesService.getResultado().equals("0"))
			{
				// guardar en base de datos los cupones
				CuponesDBAdapter.save(CuponesFacade.getArrayCupones(),
						getApplicationContext());
				
				createCuponerasList();
			} else
			{
				Toast.makeText(getApplicationContext(),
						"Mensaje: " + GetCuponesService.getMensaje(),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private void createCuponerasList()
	{
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cuponesList = (ListView) findViewById(R.id.cuponerasListView);

		// The field is replaced here, so the click listener below indexes the same vector the
		// adapter was built from. A null result leaves the list without an adapter or listener.
		cupones = CuponesDBAdapter.getList(getApplicationContext(), null, null);

		if (cupones != null)
		{
			CuponerasHistoriaListAdapter adapter = new CuponerasHistoriaListAdapter(
					getApplicationContext(), R.id.cuponerasItem, R.id.cuponTitle,
					cupones, mInflater);

			OnItemClickListener listener = new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapter, View v,
						int position, long id)
				{
					Log.d("Cuponeras", "cupon id: " + cupones.get(position).getId());

					// The coupon id goes as the "cuponId" extra. This screen is not finished, so
					// Back returns to the list.
					Intent intent = new Intent(getApplicationContext(),
							CuponActivity.class);
					// mandar los datos del cupon por parámetro...
					intent.putExtra("cuponId", cupones.get(position).getId());
					startActivity(intent);
				}
			};

			cuponesList.setOnItemClickListener(listener);

			cuponesList.setAdapter(adapter);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only on tablets does Back ask before closing. Returning true consumes the key, so the
		// activity stays open unless "yes" calls finish; "no" and cancel do nothing. Phones get
		// the default Back behaviour.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& Common.isXTablet(getApplicationContext()))
		{
			new AlertDialog.Builder(this)
					.setTitle("Información")
					.setMessage("¿Desea salir de la aplicación?")
					.setNegativeButton(android.R.string.no, null)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface arg0, int arg1)
								{
									finish();
								}
							})
					.setOnCancelListener(new OnCancelListener()
					{
						public void onCancel(DialogInterface dialog)
						{
						}
					}).create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
