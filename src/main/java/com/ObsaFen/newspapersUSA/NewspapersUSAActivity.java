package com.ObsaFen.newspapersUSA;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.oneaudience.sdk.OneAudience;
import com.tjeannin.apprate.AppRate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewspapersUSAActivity extends Activity {

	WebView wVperiodico;
	Button btnytimes , btnewsday, btwallstreetjournal,btwashingtonpost,btusatoday, btsalir, nydailynews;
	ProgressBar progressBar1;
	PackageInfo pinfo ;
	JSONArray ja;
	JSONObject json;
	AdView adView;
	private InterstitialAd mInterstitialAd;
	int clic = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newspapers_usa);
		OneAudience.init(this, "ONEAUDIENCE_APP_KEY");
		adView = new AdView(this);
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("INTERSTITIAL_AD_UNIT_ID");
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		adView.setAdUnitId("BANNER_AD_UNIT_ID");
		adView.setAdSize(AdSize.SMART_BANNER);
		final RelativeLayout layout =(RelativeLayout) findViewById(R.id.RelativeLayoutu);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.e("google", "onAdLoaded");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// espera un tiempo aleatorio antes de mostrar el banner
						try {
							Log.e("otras", "noooooooooooooooo");
							List<Integer> someList = new ArrayList<Integer>();
							someList.add(1000);
							someList.add(2000);
							someList.add(3000);
							someList.add(4000);
							someList.add(5000);
							Random rand = new Random();
							// Picks one of the five delays with equal odds, so the banner is added
							// 1000, 2000, 3000, 4000 or 5000 ms after it loads.
							int randomElement = someList.get(rand.nextInt(someList .size()));
							Log.e("otras", ""+randomElement);
							layout.postDelayed(new Runnable() {
								@Override
								public void run() {
									Log.e("otras", "oreas vez");
									// The banner is only attached to the layout here, after a successful
									// load, so a failed load never takes up screen space; a later load
									// finds it attached already.
									if (adView.getParent() == null) {
										layout.addView(adView);
									}
								}
							}, randomElement);
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("otras", "oreas vez exsepcioon");
						}
					}
				});
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.e("google", "onAdFailedToLoad" + errorCode);
			}

			@Override
			public void onAdOpened() {
				// Code to be executed when an ad opens an overlay that covers
				// the screen.
				Log.e("google", "onAdOpened");
				// Once the user opens the banner, it is destroyed and every child of the layout is
				// removed, not just the banner.
				adView.destroy();
				layout.removeAllViews();
				// Marks that a banner was opened; onDestroy reads this flag to skip the
				// interstitial.
				clic = 1;

			}

			@Override
			public void onAdLeftApplication() {
				// Code to be executed when the user has left the app.
				Log.e("google", "onAdLeftApplication");
			}

			@Override
			public void onAdClosed() {
				// Code to be executed when when the user is about to return to
				// the app after tapping on an ad.
				Log.e("google", "onAdClosed");
			}
		});
		// informacion de la aplicacion
		try {
			pinfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);  
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Starts the background update check. It reads pinfo, so it has to run after the package
		// info lookup above.
		consultaweb();
		// quitar la barra de estado
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// opcion para que la pantalla no se apague al realizar una peticion de
		// informacion netamente importante para que esto no suceda
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// para que la aplicacion se mantenga en una posicion especifica por
		// eso en este caso es mejor dejar tu aplicacion en una orientacion
		// determinada para que las grand aplicaciones no sufran cambios y se
		// vea trasladado el sitio tampoco se tenga que recargar todo etc.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		// barra de progreso
		progressBar1 = (ProgressBar) findViewById(R.id.pbprogreso);
		// The bar starts visible at 0 out of 100 until the WebView reports progress.
		progressBar1.setVisibility(View.VISIBLE);
		progressBar1.setProgress(0);
		progressBar1.setMax(100);
		// valoracion de la aplicacion
		rateApp();
		btnytimes = (Button) findViewById(R.id.btnytimes);
		btnytimes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				wVperiodico.loadUrl("http://nytimes.newsreader.example");
			}
		});
		btwallstreetjournal = (Button) findViewById(R.id.btwallstreetjournal);
		btwallstreetjournal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				wVperiodico.loadUrl("http://wsj.newsreader.example");
			}
		});
		btusatoday = (Button) findViewById(R.id.btusatoday);
		btusatoday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				wVperiodico.loadUrl("http://usatoday.newsreader.example");
			}
		});
		nydailynews = (Button) findViewById(R.id.btnydailynews);
		nydailynews.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				wVperiodico.loadUrl("http://nydailynews.newsreader.example");
			}
		});
		btwashingtonpost = (Button) findViewById(R.id.btwashingtonpost);
		btwashingtonpost.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				wVperiodico.loadUrl("http://washingtonpost.newsreader.example");
			}
		});
		btnewsday = (Button) findViewById(R.id.btnewsday);
		btnewsday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				wVperiodico.loadUrl("http://newsday.newsreader.example");
			}
		});
		btsalir = (Button) findViewById(R.id.btsalir);
		btsalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		wVperiodico = (WebView) findViewById(R.id.webView1);
		// The bundled start page is loaded before the clients are set, so errors on this first
		// load do not reach onReceivedError.
		wVperiodico.loadUrl("file:///android_asset/inicio.html");
		// resto errores
		wVperiodico.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView vista, int codigo, String descripcion, String url_error) {
				// Any load error replaces the page with the bundled error page, so the user sees
				// local content instead of a broken one.
				wVperiodico.loadUrl("file:///android_asset/Error.HTML");
			}
		});
		// barra de progreso
		wVperiodico.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Actualizamos el porcentaje del progreso
				progressBar1.setVisibility(View.VISIBLE);
				// Progress runs from 0 to 100, matching the max set in onCreate.
				progressBar1.setProgress(progress);
				// Cuando alcanza el 100% desaparece el progreso.
				if (progress == 100) {
					// The bar is hidden only at exactly 100, and it becomes visible again as soon
					// as the next load reports progress.
					progressBar1.setVisibility(View.INVISIBLE);
				}
			}
		});
		// Used together with overview mode and wide viewport so pages open zoomed out to their
		// full width.
		wVperiodico.setInitialScale(1);
		// Suponiendo que has seleccionado soporte Javascript
		wVperiodico.getSettings().setJavaScriptEnabled(true);
		// Habilita el modo de ajuste de la pantalla
		wVperiodico.getSettings().setLoadWithOverviewMode(true);
		// Soporta la funcion "viewport" existente en el HTML para darle al
		// usuario el control del layout
		wVperiodico.getSettings().setUseWideViewPort(true);
		// aparecera cuando poseo autoajustado pero sin espacion en blanco
		wVperiodico.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		wVperiodico.setScrollbarFadingEnabled(false);
		wVperiodico.getSettings().setBuiltInZoomControls(true);
		wVperiodico.getSettings().setSupportZoom(true);
	}

	// ************informacion de la nube
	private void consultaweb() {
		// Runs on its own thread because the HTTP request must not block the UI thread. Any UI
		// work from here goes through runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				String Miurl = "http://www.newsreader.example/webservices/android/allapp.php?package="+ pinfo.packageName;
				// Spaces in the package name are escaped by hand; no other characters are encoded.
				Miurl = Miurl.replace(" ", "%20");
				HttpURLConnection urlConnection = null;
				BufferedReader reader = null;
				try {
					URL url = new URL(Miurl);
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.connect();
				} catch (IOException e) {
					e.printStackTrace();
				}
				StringBuilder buffer = new StringBuilder();
				InputStream inputStream;
				try {
					inputStream = urlConnection.getInputStream();
					reader = new BufferedReader(new InputStreamReader(inputStream));
					String line;
					while ((line = reader.readLine()) != null) {
						buffer.append(line).append("\n");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					// The reply must be a JSON array of objects. An empty or unreadable body ends
					// up in the JSONException handler, and no dialog is shown.
					ja = new JSONArray(buffer.toString());
					if (ja.length() > 0) {
						for (int i = 0; i < ja.length(); i++) {
							json = ja.getJSONObject(i);
							// logica para consultar la versionacode
							final int serverversioncode = Integer.parseInt(json.getString("versioncode"));
							final int serverminsdkversion = Integer.parseInt(json.getString("minsdkversion"));
							if (pinfo.versionCode < serverversioncode) {
								// The update is only offered when this device meets the server's
								// minimum SDK, so users are never sent to a build they cannot
								// install.
								if (android.os.Build.VERSION.SDK_INT >= serverminsdkversion) {
									try {
										runOnUiThread(new Runnable() {
											public void run() {
												// One non-cancelable dialog is shown for each array
												// entry that qualifies, so several matching entries
												// stack several dialogs.
												AlertDialog.Builder builder = new AlertDialog.Builder(NewspapersUSAActivity.this,R.style.MyDialogTheme);
												builder.setMessage(getString(R.string.mensaje)).setTitle(
														getString(R.string.actualizar)+ " "+ getString(R.string.app_name)).setCancelable(false)
														.setIcon(R.drawable.ic_launcher)
														.setPositiveButton(getString(R.string.ok),
																new DialogInterface.OnClickListener() {
																	public void onClick(DialogInterface dialog, int id) {
																		// /aqui lo que
																		// hago es enviar
																		// al usuario
																		// directamente a la tienda
																		final String appPackageName = getPackageName();
																		try {
																			// abre la ficha de la app en la tienda
																			startActivity(new Intent(
																					Intent.ACTION_VIEW,
																					Uri.parse("market://details?id="+ appPackageName)));
																		} catch (android.content.ActivityNotFoundException anfe) {
																			// aqui ponemos una condicional si el cel no ha refrescado a esperar a que refresque si no de una vez lo enviamos al link
																			consultaweb();
																			// The browser link opens only when the installed
																			// version still differs from the server's version.
																			if (pinfo.versionCode != serverversioncode) {
																				startActivity(new Intent(Intent.ACTION_VIEW,
																						Uri.parse("http://play.google.com/store/apps/details?id="+ appPackageName)));
																			}
																		}
																	}
																});
												AlertDialog alert = builder.create();
												alert.show();
											}
										});
									} catch (Exception e) {
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Cleanup runs after parsing, whatever the outcome of the earlier steps.
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	// ***************** rateapp
	private void rateApp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setIcon(R.drawable.ic_launcher)
				.setMessage(R.string.Mensajerate)
				.setPositiveButton(R.string.Rateit, null)
				.setNegativeButton(R.string.Nopreguntar, null)
				.setNeutralButton(R.string.Recuerdameloluego, null);
		// The rating prompt never appears after a crash, needs no minimum number of days, and
		// waits for at least 10 launches.
		new AppRate(this)
				.setShowIfAppHasCrashed(false)
				// MinDaysUntilPrompt define el numero minimo de dias de lance
				// esta aplicacion antes de solicitar la evaluacion.Es igual a 0
				.setMinDaysUntilPrompt(0)
				// MinLaunchesUntilPrompt define el numero minimo de lances antes
				// de solicitar la evaluacion.es igual a 10.
				.setMinLaunchesUntilPrompt(10).setCustomDialog(builder).init();
	}

	// **********************salir
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down action is handled; key-up events go to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back first walks the WebView history and leaves the activity only when there is
				// no earlier page.
				if (wVperiodico.canGoBack()) {
					wVperiodico.goBack();
				} else {
					finish();
				}
				// Returning true consumes Back, so the system never finishes the activity on its
				// own here.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.newspapers_usa, menu);
		return true;
	}

	// ****************menu*****************************
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resultado = false;
		switch (item.getItemId()) {
		case (R.id.Rate):
			final String appPackageName = getPackageName();
			try {
				// The market scheme opens the store app. If no app handles it, the web store page
				// is opened instead.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ appPackageName)));
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="+ appPackageName)));
			}
			resultado = true;
			break;
		case (R.id.Compartir):
			String compartir = getResources().getString(R.string.mcompartir);
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, compartir);
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
			resultado = true;
			break;
		case (R.id.Sugerencias):
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			String producto = Build.PRODUCT;
			String os = Build.VERSION.RELEASE;
			final int versionNumber = pinfo.versionCode;
			final String versionName = pinfo.versionName;
			String mail = getResources().getString(R.string.Mail);
			String subject = getResources().getString(R.string.Subject);
			String cuerpo = getResources().getString(R.string.Cuerpo);
			String Manufacturer = getResources().getString(R.string.Manufacturer);
			String versionApp = getResources().getString(R.string.VersionApp);
			String Modelo = getResources().getString(R.string.Modelo);
			String Producto = getResources().getString(R.string.Producto);
			String Versionandroid = getResources().getString(R.string.Versionandroid);
			String Enter = getResources().getString(R.string.Enter);
			String pderecho = getResources().getString(R.string.Pderecho);
			String pizquierdo = getResources().getString(R.string.Pizquierdo);
			Intent email = new Intent(Intent.ACTION_VIEW);
			email.setData(Uri.parse(mail));
			email.putExtra(Intent.EXTRA_SUBJECT, subject);
			// The body lists device facts one per line, each as "label value", with the app
			// version as "code" followed by the name between the two delimiter strings. The user's
			// text goes after a blank line.
			email.putExtra(Intent.EXTRA_TEXT, Manufacturer + " " + manufacturer
					+ Enter + Modelo + " " + model + Enter + Producto + " "
					+ producto + Enter + Versionandroid + " " + os + Enter
					+ versionApp + " " + versionNumber + " " + pderecho
					+ versionName + pizquierdo + Enter + Enter + cuerpo + Enter);
			startActivity(email);
			resultado = true;
			break;
		case (R.id.Salir):
			finish();
			resultado = true;
			break;
		}
		return resultado;
	}
	// *******************************anuncio intersticial*************
	@Override
	protected void onDestroy() {
		try {
			// The interstitial is shown on exit only if the user never opened the banner and the
			// ad has finished loading.
			if (this.clic != 1) {
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				} else {
					Log.d("TAG", "The interstitial wasn't loaded yet.");
				}
			}
		} catch (Exception e) {
			// If showing the ad fails, the activity is finished again and the super call below
			// still runs.
			finish();
		}
		super.onDestroy();

	}
}
