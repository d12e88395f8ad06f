package com.dralatro.formatfactort;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralatro.formatfactort.service.serviceconverter;
import com.yarolegovich.lovelydialog.LovelyChoiceDialog;

import java.io.File;

import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.ConversionEntry;
import unnamed.ConverterListAdapter;
import unnamed.ConverterService;
import unnamed.ConverterState;
import unnamed.OtherAppsLoader;

/**
 * The conversion queue: starts the service and its queue loop, and lists ConverterState.tasks.
 */
public class mainList extends AppCompatActivity {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dralatro.formatfactort.apprater".equals(intent.getAction())) {
                AppRater.showRateDialogIfNeeded(mainList.this);
            } else {
                ConverterState.adapter.notifyDataSetChanged();
            }
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ConverterState.service = ConverterService.ConverterServiceStub.asInterface(binder);
            try {
                ConverterState.service.start();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ConverterState.service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainlist);
        new File(ConverterState.outputDir).mkdirs();
        new File(ConverterState.tmpDir).mkdirs();

        ConverterState.adapter = new ConverterListAdapter(this, ConverterState.tasks);
        ListView list = (ListView) findViewById(R.id.listConversions);
        list.setAdapter(ConverterState.adapter);
        // A tap selects the row; on an entry not done yet, it asks whether to cancel it.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConverterState.adapter.selectedPosition = position;
                ConverterState.adapter.notifyDataSetChanged();
                final ConversionEntry entry = (ConversionEntry) ConverterState.tasks.get(position);
                if (!entry.done) {
                    new SweetAlertDialog(mainList.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.areyousure))
                            .setContentText(getString(R.string.convert_cancel_ask))
                            .setConfirmText(getString(R.string.convert_cancel_yes))
                            .setCancelText(getString(R.string.convert_cancel_no))
                            .showCancelButton(true)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    entry.cancel();
                                    sDialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });

        Intent intent = new Intent(this, serviceconverter.class);
        startService(intent);
        bindService(intent, connection, BIND_AUTO_CREATE);

        IntentFilter filter = new IntentFilter("com.dralatro.formatfactort.updatelist");
        filter.addAction("com.dralatro.formatfactort.apprater");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Left with Back: the service stops unless something still converts.
        if (isFinishing() && ConverterState.service != null) {
            try {
                if (!ConverterState.service.isBusy()) {
                    ConverterState.service.stop();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        unregisterReceiver(receiver);
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!AppRater.showRateDialogIfNeeded(this)) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The other-apps list's "com.nothing" entry stores this opt-out.
        menu.findItem(R.id.menuOtherApps).setVisible(!getSharedPreferences("AppCrossPromotion", MODE_PRIVATE).getBoolean("stopcrosspromotion", false));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuNewConversion) {
            startActivity(new Intent(this, convertmenu.class));
            return true;
        }
        if (id == R.id.menuRecords) {
            startActivity(new Intent(this, Records.class));
            return true;
        }
        if (id == R.id.menuAbout) {
            startActivity(new Intent(this, aboutcls.class));
            return true;
        }
        if (id == R.id.menuOtherApps) {
            new LovelyChoiceDialog(this)
                    .setTitle(getString(R.string.menu_other_apps))
                    .setItems(OtherAppsLoader.loadOtherApps(this), new LovelyChoiceDialog.OnItemSelectedListener() {
                        final OtherAppsLoader.OtherAppSelectedListener choice = new OtherAppsLoader.OtherAppSelectedListener(mainList.this);

                        @Override
                        public void onItemSelected(int position, Object app) {
                            choice.onItemSelected(position, app);
                            invalidateOptionsMenu();
                        }
                    })
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
