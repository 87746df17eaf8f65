/*
 * Fetches the massage-program catalogue from the server into the local database and shows it,
 * either as a pull-to-refresh catalogue or, when the intent's "custom" extra is true, as a list of
 * built-in plus catalogue programs beside the ones installed in the chair. Installing downloads a
 * program's .bin file, asks the chair for a free slot (1..4) and then streams the file in 128-byte
 * XMODEM-CRC frames, driven by the chair's replies arriving in dataReceive. Deleting sends a
 * delete command for the program's slot and waits for the chair's next slot report.
 * MyConstant.netMassageIds holds what each of the four slots contains and decides both the
 * installed flags and the free slot. The list `massages`, the indexes installIndex and
 * deleteIndex, and updateHandler's timeouts tie the network callbacks, the chair replies and the
 * UI thread together.
 */
package com.prirefen.fitnesschair.activity.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.network.api.ApiRquest;
import com.network.api.HttpException;
import com.network.api.RequestListener;
import com.prirefen.fitnesschair.DBmanager.dao.MassageProgramDao;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.activity.BaseActivity;
import com.prirefen.fitnesschair.activity.Ble3ScanActivity;
import com.prirefen.fitnesschair.activity.massage.AutoMassageActivity;
import com.prirefen.fitnesschair.application.MyApplication;
import com.prirefen.fitnesschair.data.DeviceRequest;
import com.prirefen.fitnesschair.data.DeviceResponse;
import com.prirefen.fitnesschair.data.MassageProgram;
import com.prirefen.fitnesschair.utils.Utils;
import com.prirefen.fitnesschair.view.CustomDialog;
import com.prirefen.fitnesschair.view.adapter.MassageProgramAdatper;
import com.velrotro.library.console.bean.XConnectionMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreProgramActivity extends BaseActivity implements XListView.IXListViewListener {
XListView lv_more_program;
ListView lv_custom;
ListView lv_local;
LinearLayout llt_custom;
/**
 * Mirrors the database rows and backs the catalogue adapter; installIndex, deleteIndex and the
 * results of getDownloadPosition index into it, so they stay valid only until the next reload.
 */
List<MassageProgram> massages = new ArrayList<MassageProgram>();
/**
 * Built by fillLists from the same MassageProgram objects as massages, so an isDownload flag set
 * on one list shows in the others.
 */
List<MassageProgram> local_massages = new ArrayList<MassageProgram>();
List<MassageProgram> custom_massages = new ArrayList<MassageProgram>();

MassageProgramDao massageProgramDao;
ApiRquest apiRquest;
MassageProgramAdatper massageProgramAdatper;
MassageProgramAdatper localAdapter;
MassageProgramAdatper customAdapter;
/**
 * Last plain status frame from the chair (install, slot-report and edit replies never land here);
 * null until the first one arrives.
 */
DeviceResponse deviceResponse;
boolean isCustom;
CustomDialog customDialog;
@Override
protected void initUI() {
    super.initUI();
    setCenterView(R.layout.more_program_layout);

    loadingDialog.show(this, "正在获取...", false);
    setTopText(R.string.program_download);

    lv_more_program = (XListView) findViewById(R.id.more_program_lv);
    lv_custom = (ListView) findViewById(R.id.lv_custom_massage);
    lv_local = (ListView) findViewById(R.id.lv_local_massage);
    llt_custom = (LinearLayout) findViewById(R.id.llt_custom_massage);
    Log.d("massages", massages.size() + ".");
    massageProgramAdatper = new MassageProgramAdatper(this, massages);
    lv_more_program.setAdapter(massageProgramAdatper);
    lv_more_program.setPullLoadEnable(false);
    lv_more_program.setPullRefreshEnable(true);
    lv_more_program.setXListViewListener(this);
    customDialog = new CustomDialog(this, 400, 300, R.style.custom_dialog, true);
    localAdapter = new MassageProgramAdatper(this, local_massages);
    Log.d("custom_massages", custom_massages.size() + ".");
    customAdapter = new MassageProgramAdatper(this, custom_massages);
    // The catalogue mode shows only the pull-to-refresh list; the custom mode hides it and shows
    // the built-in-plus-catalogue list next to the installed list.
    if (!isCustom) {
        lv_more_program.setVisibility(View.VISIBLE);
        llt_custom.setVisibility(View.GONE);
    } else {
        setTopText(R.string.select_result);
        lv_more_program.setVisibility(View.GONE);
        llt_custom.setVisibility(View.VISIBLE);
        customAdapter.setSelected(true);
        lv_custom.setAdapter(customAdapter);
        lv_local.setAdapter(localAdapter);
    }

}

@Override
protected void initData() {
    super.initData();
    apiRquest = new ApiRquest(this);
    massageProgramDao = MassageProgramDao.getInstance();
    // This replaces the list object; later reloads change it in place with clear and addAll, so
    // adapters holding it see the new rows.
    massages = massageProgramDao.getAllMassageProgram();
    fillLists();

    isRegistCallBack = true;
    isCustom = getIntent().getBooleanExtra("custom", false);
    apiRquest.getMassageProgram(0, 100, new RequestListener() {
        @Override
        public void onException(HttpException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                    Toast.makeText(MoreProgramActivity.this, "请求超时",1000).show();
                }
            });
        }

        @Override
        public void onError(String e) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                    Toast.makeText(MoreProgramActivity.this, "无网络",1000).show();
                }
            });
        }

        @Override
        public void onComplete(String response) {
            Log.e("MoreProgramActivity", "加载网络程序" + response);
            try {
                // an answer without a result list keeps the stored catalogue, as a pull does
                JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                // The stored catalogue is replaced only once the answer has parsed as far as its
                // result array; rows are written on the callback's thread and the lists are
                // touched only on the UI thread.
                massageProgramDao.deleteAll();
                for (int i = 0; i < jsonArray.length(); i++) {
                    setMassage(jsonArray.getJSONObject(i));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // Reloaded in place so the catalogue adapter, which holds this list
                        // object, shows the new rows.
                        massages.clear();
                        massages.addAll(massageProgramDao.getAllMassageProgram());
                        fillLists();
                        setMassageDownload(null);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                // On a malformed answer the lists keep what the database already held.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }
        }
    });

}

// the custom list: the built-in programs, then the rows of massages; the installed list: those rows in the chair
private void fillLists() {
    // Both lists are cleared first, so repeated calls do not duplicate entries.
    custom_massages.clear();
    local_massages.clear();
    for (int i = 0; i < MyConstant.MASSGES_PROGRAMS.size(); i++) {
        custom_massages.add(MyConstant.MASSGES_PROGRAMS.get(i));
    }

    for (int i = 0; i < massages.size(); i++) {

        Log.d("is Down", "i=" + i + (massages.get(i).getIsDownload()) + ".");
        custom_massages.add(massages.get(i));
    }
    // Up to four indexes into massages of programs found in the chair's slots, -1 for the rest.
    int[] massgeIds = getDownloadPosition();

    for (int i = 0; i < 4; i++) {
        if (massgeIds[i] != -1) {
            massages.get(massgeIds[i]).setIsDownload(1);
            local_massages.add(massages.get(massgeIds[i]));
        }
    }
}

@Override
protected void initListener() {
    super.initListener();
    massageProgramAdatper.setMassageSelectListener(new MassageProgramAdatper.MassageSelectListener() {
        @Override
        public void selectMassageId(int id, boolean isDelete) {
            installProgram(id, isDelete);

        }
    });
    customAdapter.setMassageSelectListener(new MassageProgramAdatper.MassageSelectListener() {
        @Override
        public void selectMassageId(int id, boolean isDelete) {
            // id is a position in custom_massages and is mapped to the program's position in
            // massages by its programId.
            int netPostion=getResListPostition(custom_massages.get(id).getProgramId());
            if (netPostion != -1) // a built-in program (always in the chair) is not in the catalogue
                installProgram(netPostion, isDelete);
        }
    });


    localAdapter.setMassageSelectListener(new MassageProgramAdatper.MassageSelectListener() {
        @Override
        public void selectMassageId(int id, boolean isDelete) {
            // Entries here come from massages, so the lookup by programId finds them.
            installProgram(getResListPostition(local_massages.get(id).getProgramId()), isDelete);
        }
    });

    lv_custom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Only programs marked installed can be started; others ignore the tap.
            if (custom_massages.get(position).getIsDownload() == 1) {
                Toast.makeText(MoreProgramActivity.this, custom_massages.get(position).getName(),0).show();
                // installed programs are started through commands 113..116, one per chair slot
                for (int i = 0; i < 4; i++) {
                    // For example, if netMassageIds[2] equals this program's id, its command id
                    // becomes 115.
                    if (Integer.parseInt(custom_massages.get(position).getProgramId()) == MyConstant.netMassageIds[i]) {
                        custom_massages.get(position).setCommandId(i + 113);
                    }
                }
                if (deviceResponse != null && deviceResponse.isStandby()) { // null before the chair's first status
                    // Command 1 is sent first while the chair is in standby; the 200 ms delay
                    // below keeps the program's command behind it.
                    builder.buildCMD(DeviceRequest.setCommond(1));
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        builder.buildCMD(DeviceRequest.setCommond(custom_massages.get(position).getCommandId()));
                    }
                }, 200);

                Log.d("massage", custom_massages.get(position).getProgramId() + "");

                // 400 ms after the tap, the newest status decides whether an automatic program is
                // running before the automatic-massage screen opens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (deviceResponse != null && deviceResponse.getAutoMassageProgram() != 0) {
                            startActivity(new Intent(MoreProgramActivity.this, AutoMassageActivity.class).putExtra("isCustomProgram", isCustom));
                        }
                    }
                }, 400);
            }

        }
    });
}

/**
 * Linear search for the first catalogue entry with this programId; returns -1 when none matches.
 */
public int getResListPostition(String id){
    int position=-1;
    for(int i=0;i<massages.size();i++){
        if(id.equals(massages.get(i).getProgramId())){
            position=i;
            break;
        }
    }
    return position;
}

/**
 * index is a position in massages; isDelete chooses between the install flow and the delete
 * confirmation, after the connection and standby checks pass.
 */
public void installProgram(int index, boolean isDelete) {
    if (!MyConstant.isBleConnect) {
        showNoconnectDialog();
        return;
    }
    // With no status yet received, the standby check is skipped.
    if (deviceResponse != null)
        if (!deviceResponse.isStandby()) {
            com.prirefen.fitnesschair.utils.Toast.makeText(this, getString(R.string.turn_off_control), 1000).show();
            return;
        }

    if (!isDelete) {
        // 0 from getInstallPosition means all four slots hold a program.
        if (getInstallPosition() == 0) {
            com.prirefen.fitnesschair.utils.Toast.makeText(this, getString(R.string.install_too_more), 1000).show();
            return;
        }
        // The 30-second timeout is queued before the download so that a download that never
        // completes still closes the loading dialog and resets the transfer state.
        updateHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, 30000);
        updateHandler.sendEmptyMessage(MSG_INSTALL);
        // Set before the download, because read() and MSG_INSTALL_FINISH look the program up
        // through installIndex.
        installIndex = index;
        // The file name is the numeric programId, so "012" becomes "12.bin"; a programId that is
        // not a number throws NumberFormatException here.
        apiRquest.downBin(massages.get(index).getBinUrl(), Integer.valueOf(massages.get(installIndex).getProgramId()) + ".bin", new RequestListener() {
            @Override
            public void onException(HttpException e) {

            }

            @Override
            public void onError(String e) {

            }

            @Override
            public void onComplete(String response) {
                // Reads the file and asks the chair for the slot; the transfer itself starts when
                // the chair answers with 'C'.
                read();
            }
        });
        return;
    }
    showDialogMakeSure(getString(R.string.makesure_to_delete_yyp), index);

}

@Override
public void onRefresh() {
    // Same parsing as setMassage but inline, so a single bad record stops the loop and leaves the
    // rows added before it.
    apiRquest.getMassageProgram(0, 100, new RequestListener() {
        @Override
        public void onException(HttpException e) {

        }

        @Override
        public void onError(String e) {

        }

        @Override
        public void onComplete(String response) {
            Log.e("response", response);
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                massageProgramDao.deleteAll();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    MassageProgram massageProgram = new MassageProgram();
                    massageProgram.setDescription(jsonObject2.getString("description"));
                    massageProgram.setName(jsonObject2.getString("name"));
                    massageProgram.setPressure(jsonObject2.getInt("pressure"));
                    massageProgram.setSpeed(jsonObject2.getInt("speed"));
                    massageProgram.setIsDownload(0);
                    massageProgram.setPower(jsonObject2.getInt("power"));
                    massageProgram.setWidth(jsonObject2.getInt("width"));
                    massageProgram.setImageUrl(jsonObject2.getString("imageUrl"));
                    massageProgram.setUserId(MyConstant.Uid);
                    massageProgram.setProgramId(jsonObject2.getString("commandId"));
                    massageProgram.setBinUrl(jsonObject2.getString("binUrl"));
                    massageProgramDao.add(massageProgram);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent even after a parse failure, so the handler still reloads the list and stops the
            // refresh indicator.
            updateHandler.sendEmptyMessage(MSG_UPDATE);

        }
    });
}

@Override
public void onLoadMore() {

}


@Override
public void onClick(View v) {
    super.onClick(v);

}

@Override
public void dataReceive(DeviceResponse recevieData) {
    super.dataReceive(recevieData);

    // Install replies are checked first and consume the frame, so they never replace
    // deviceResponse.
    if (recevieData.isInstall()) {
        // XMODEM-style replies: 'C' starts the transfer, NAK resends the block, ACK moves to the next one
        // (these two only while a transfer runs)
        switch (recevieData.getResData()[0]) {
            case 0x43:
                if (!isStartInstall)
                    startInstall();
                break;
            case 0x15:
                if (isStartInstall)
                    installCommandSend();
                break;
            case 0x06:
                if (isStartInstall)
                    installNext();
                break;
        }
        return;
    }

    // A slot report re-marks the installed programs and can complete a pending delete.
    if (recevieData.isMassageId()) {
        setMassageDownload(recevieData);
        return;
    }
    if (recevieData.isEdit()) {
        // The chair is taken out of edit mode whenever it reports being in it.
        builder.buildCMD(DeviceRequest.endEditMode());
        return;
    }
    deviceResponse = recevieData;
}

/**
 * Runs on the UI thread: clears every isDownload flag, sets it again for the programs found in
 * netMassageIds, then refreshes all three adapters.
 */
public void setMassageDownload(final DeviceResponse deviceResponse) {
    runOnUiThread(new Runnable() {
        @Override
        public void run() {
            int[] massageIds = getDownloadPosition();
            for (int i = 0; i < massages.size(); i++) {
                massages.get(i).setIsDownload(0);
            }
            for (int i = 0; i < 4; i++) {
                if (massageIds[i] != -1) {
                    massages.get(massageIds[i]).setIsDownload(1);
                }
            }
            // A delete counts as done once the chair's slots no longer hold that program; the
            // handler then closes the dialog and cancels the delete timeout.
            if (deleteIndex != -1) {
                if (massages.get(deleteIndex).getIsDownload() == 0) {
                    updateHandler.sendEmptyMessage(MSG_DELETE_FINSH);
                    local_massages.remove(massages.get(deleteIndex));
                    deleteIndex = -1;
                }
            }
            massageProgramAdatper.notifyDataSetChanged();
            localAdapter.notifyDataSetChanged();
            customAdapter.notifyDataSetChanged();

        }
    });
}

/**
 * For example, with netMassageIds {12, 0, 7, 0} and programIds "7", "9", "12", the result is {0,
 * 2, -1, -1}: indexes follow the order of massages, not the slot order.
 */
public int[] getDownloadPosition() {
    int[] massageIds = {-1, -1, -1, -1};
    int count = 0;
    for (int i = 0; i < massages.size(); i++) {
        // Every programId must parse as an int, or NumberFormatException is thrown.
        int id = Integer.valueOf(massages.get(i).getProgramId());
        if (id == MyConstant.netMassageIds[0] | id == MyConstant.netMassageIds[1] | id == MyConstant.netMassageIds[2] | id == MyConstant.netMassageIds[3]) {
            massageIds[count] = i;
            count++;
        }
    }
    return massageIds;
}

/**
 * Position in massages of the program being installed.
 */
int installIndex;
/**
 * Whole .bin file of that program, loaded by read() and split by startInstall.
 */
byte[] fileData;
/**
 * Reads the downloaded file fully through an 8 KB buffer, then sends the install command for the
 * first free slot; a missing file or read error only logs it, leaving the timeout to end the
 * attempt.
 */
private void read() {
    try {
        File bin = new File(MyConstant.FILE_BIN_DIR+ "/" + Integer.valueOf(massages.get(installIndex).getProgramId()) + ".bin");
        Log.e("installPath",bin.getAbsolutePath());
        FileInputStream fis = new FileInputStream(bin);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        try {
            while ((len = fis.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            fis.close();
            outStream.close();
            fileData = outStream.toByteArray();
            builder.buildCMD(DeviceRequest.installMassage(getInstallPosition()));

        } catch (IOException e) {
            e.printStackTrace();
        }
    } catch (FileNotFoundException e) {
        e.printStackTrace();
    }
}

// first free slot (1..4), or 0 when all slots are taken
public int getInstallPosition() {

    // For example, netMassageIds {12, 0, 7, 0} gives slot 2, since the loop stops at the first
    // zero.
    for (int i = 0; i < 4; i++) {
        if (MyConstant.netMassageIds[i] == 0) {
            return i + 1;
        }
    }
    return 0;
}

/**
 * Slot number (1..4) holding the program with this id, or 0 if no slot holds it.
 */
public int getDeletePosition(int id) {

    for (int i = 0; i < 4; i++) {
        if (MyConstant.netMassageIds[i] == id) {
            return i + 1;
        }
    }
    return 0;
}

/**
 * The handler tells messages apart only by their value, so all MSG_ constants, including MSG_SEND1
 * and MSG_SEND2 below, must stay distinct.
 */
public static final int MSG_UPDATE = 1;
public static final int MSG_INSTALL = 2;
public static final int MSG_INSTALL_FINISH = 3;
public static final int MSG_TIME_OUT = 6;
public static final int MSG_DELETE = 7;
public static final int MSG_DELETE_FINSH = 8;
public static final int MSG_DELETE_TIME_OUT = 9;

/**
 * Created during construction with no looper given, so it runs on the main thread; the background
 * network callbacks post here to change the lists and dialogs.
 */
Handler updateHandler = new Handler() {
    @Override
    public void dispatchMessage(Message msg) {
        // Each case is a separate check, and the timeouts act only while the loading dialog is
        // still showing, so a late timeout after success does nothing.
        if (msg.what == MSG_DELETE) {
            if (!loadingDialog.isShow()) {
                loadingDialog.show(MoreProgramActivity.this, getString(R.string.delete_massage), false);
            }
        }
        if (msg.what == MSG_DELETE_FINSH) {
            if (loadingDialog.isShow()) {
                loadingDialog.dismiss();
                Toast.makeText(MoreProgramActivity.this, getString(R.string.delete_massage_success), 1000).show();
                massageProgramAdatper.notifyDataSetChanged();
                localAdapter.notifyDataSetChanged();
                customAdapter.notifyDataSetChanged();
                removeMessages(MSG_DELETE_TIME_OUT);
            }
        }

        if (msg.what == MSG_DELETE_TIME_OUT) {

            if (loadingDialog.isShow()) {

                loadingDialog.dismiss();
                Toast.makeText(MoreProgramActivity.this, getString(R.string.delete_massage_fail), 1000).show();
            }
        }
        if (msg.what == MSG_TIME_OUT) {
            isStartInstall = false; // the transfer is given up: the chair's next 'C' starts a new one
            if (loadingDialog.isShow()) {
                loadingDialog.dismiss();
                Toast.makeText(MoreProgramActivity.this, getString(R.string.massage_install_fail), 1000).show();
            }
        }

        if (msg.what == MSG_UPDATE) {
            // Unlike initData, this reload does not call fillLists, so custom_massages and
            // local_massages keep the entries from their last build.
            massages.clear();
            massages.addAll(massageProgramDao.getAllMassageProgram());
            setMassageDownload(null);
            lv_more_program.stopRefresh();
        }
        if (msg.what == MSG_INSTALL) {
            if (!loadingDialog.isShow()) {
                loadingDialog.show(MoreProgramActivity.this, getString(R.string.massage_install), false);
            }
        }
        if (msg.what == MSG_INSTALL_FINISH) {

            // Acts only while the install dialog is up and no delete is pending.
            if (loadingDialog.isShow()&&deleteIndex==-1) {
                removeMessages(MSG_TIME_OUT);
                loadingDialog.dismiss();
                Toast.makeText(MoreProgramActivity.this, getString(R.string.massage_install_success), 1000).show();
                // Marks the program installed and adds it to the installed list.
                massages.get(installIndex).setIsDownload(1);
                local_massages.add(massages.get(installIndex));
                massageProgramAdatper.notifyDataSetChanged();
                localAdapter.notifyDataSetChanged();
                customAdapter.notifyDataSetChanged();
                isStartInstall = false;
            }
        }

        if (msg.what == MSG_SEND1) {
            // The delayed chunks rebuild the frame from installCount when they run, so
            // installCount must not change within the 20 ms after installCommandSend.
            builder.buildCMD(Utils.copyByte(makeInstallCommond(installEachData.get(installCount - 1)), 50, 100));
        }
        if (msg.what == MSG_SEND2) {
            builder.buildCMD(Utils.copyByte(makeInstallCommond(installEachData.get(installCount - 1)), 100, 133));
        }


    }
};
int installCount;
boolean isStartInstall;
List<byte[]> installEachData = new ArrayList<byte[]>();
int installAllCount;

/**
 * Runs on the chair's first 'C': starts the block counter at 1 and cuts fileData into padded
 * blocks.
 */
public void startInstall() {
    installCount = 1;
    isStartInstall = true;
    // For example, a 300-byte file gives 300 / 128 + 1 = 3 blocks; the third carries bytes
    // 256..299 and 84 padding bytes.
    installAllCount = fileData.length / 128 + 1;
    installEachData.clear(); // blocks of a transfer given up

    // split the file into 128-byte blocks, padding the last one with 0x1a
    for (int i = 0; i < installAllCount; i++) {
        byte[] newdata = new byte[128];
        for (int j = 0; j < 128; j++) {
            if (i * 128 + j > fileData.length - 1) {
                newdata[j] = 0x1a;
            } else {
                newdata[j] = fileData[i * 128 + j];
            }
        }
        installEachData.add(newdata);
    }
    installCommandSend();
}

/**
 * Runs on each ACK: sends the next block, or after the last one sends the XMODEM end-of-transfer
 * byte 0x04 and reports the finish.
 */
public void installNext() {
    installCount++;
    if (installCount <= installAllCount) {
        installCommandSend();

    } else {
        builder.buildCMD(new byte[]{0x04});
        isStartInstall = false;
        installEachData.clear();
        updateHandler.sendEmptyMessage(MSG_INSTALL_FINISH);
    }
}

// a 133-byte frame is sent in three chunks: 0-50 now, 50-100 and 100-133 shortly after
public void installCommandSend() {
    // Frames are rebuilt from the stored block each time, so a NAK resends the same block with the
    // same number.
    builder.buildCMD(Utils.copyByte(makeInstallCommond(installEachData.get(installCount - 1)), 0, 50));
    updateHandler.sendEmptyMessageDelayed(MSG_SEND1, 10);
    updateHandler.sendEmptyMessageDelayed(MSG_SEND2, 20);
}

static final int MSG_SEND1 = 4;
static final int MSG_SEND2 = 5;

// frame: SOH, block number, inverted block number, 128 data bytes, CRC high, CRC low
public byte[] makeInstallCommond(byte[] data) {
    // For example, for block 3 the header is 0x01, 3, 252; from block 256 on, the cast wraps the
    // block number to 0 and its complement to 255.
    byte[] commond = new byte[133];
    commond[0] = 0x01;
    commond[1] = (byte) installCount;
    commond[2] = (byte) (255 - installCount);
    for (int i = 0; i < 128; i++) {
        commond[i + 3] = data[i];
    }
    // The CRC covers only the 128 data bytes and is stored high byte first.
    commond[131] = (byte) ((Utils.CRC_CCITT(1, data) & 0xff00) >> 8);
    commond[132] = (byte) (Utils.CRC_CCITT(1, data) & 0xff);
    return commond;
}


/**
 * Shows the shared customDialog with the no-connection section, its button relabelled to
 * reconnect; the dialog is shown only if it is not already up.
 */
public void showNoconnectDialog(){

    View myView = LayoutInflater.from(MoreProgramActivity.this).inflate(R.layout.reconnect_dialog_layout, null);
    LinearLayout noconnect_llt = (LinearLayout) myView.findViewById(R.id.noconnect_llt);
    noconnect_llt.setVisibility(View.VISIBLE);
    LinearLayout llt_bg = (LinearLayout) myView.findViewById(R.id.dialog_bg_llt);
    llt_bg.setBackgroundResource(R.drawable.reconnect_bg);
    Button cancleBtn = (Button) myView.findViewById(R.id.reconnect_cancel_btn);
    cancleBtn.setText(R.string.reconnect);

    customDialog.setContentView(myView);
    customDialog.setCancelable(true);

    myView.findViewById(R.id.reconnect_cancel_btn).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            customDialog.dismiss();
            // Reuses the base class's intent to open the BLE scan screen.
            intent.setClass(MoreProgramActivity.this, Ble3ScanActivity.class);
            startActivity(intent);
        }
    });



    if(!customDialog.isShowing()){
        customDialog.show();
    }

}

@Override
public void connectionReport(XConnectionMessage connectionReport) {
    MyApplication application = (MyApplication) getApplication();
    // The console session is stopped for every connection report, before the status is checked.
    application.getConsole().stopSession();
    if (connectionReport.getConnectionStatus() == XConnectionMessage.CONNECTION_STATUS_DISCONNECTION && isReconect) {
        massageProgramAdatper.notifyDataSetChanged();
    }
}

/**
 * Confirms a delete; index is a position in massages.
 */
private void showDialogMakeSure(final String centerText, final int index) {

    final AlertDialog dlg = new AlertDialog.Builder(this)
            .create();
    // The dialog is shown before its content is set, because its window only then holds the custom
    // layout.
    dlg.show();

    Window window = dlg.getWindow();
    window.setContentView(R.layout.dialog_makesure);


    TextView tv_center = (TextView) window.findViewById(R.id.tv_center);
    Button btn_save = (Button) window.findViewById(R.id.btn_save);
    btn_save.setText(R.string.sure_02);
    tv_center.setText(centerText);
    window.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            if (dlg.isShowing()) {
                dlg.dismiss();
            }

        }
    });
    window.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {

            dlg.dismiss();
            // The timeout and dialog come first and deleteIndex is set before the command, so a
            // slot report arriving right after can already close the delete.
            updateHandler.sendEmptyMessageDelayed(MSG_DELETE_TIME_OUT, 10000);
            updateHandler.sendEmptyMessage(MSG_DELETE);
            deleteIndex = index;
            // A program found in no slot gives slot 0 to deleteMassage.
            builder.buildCMD(DeviceRequest.deleteMassage(getDeletePosition(Integer.valueOf(massages.get(index).getProgramId()))));
        }
    });
}

/**
 * True only with a context and an active network that reports itself available.
 */
public boolean isNetworkConnected(Context context) {
    if (context != null) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
    }
    return false;
}

/**
 * Position in massages of the program awaiting deletion, or -1 when none is pending.
 */
int deleteIndex = -1;

/**
 * Builds one catalogue row from a JSON record and stores it, not yet installed and tagged with the
 * current user id; a missing or mistyped field skips just that record.
 */
public void setMassage(JSONObject jsonObject) {
    MassageProgram massageProgram = new MassageProgram();
    try {
        massageProgram.setDescription(jsonObject.getString("description"));
        massageProgram.setName(jsonObject.getString("name"));
        massageProgram.setPressure(jsonObject.getInt("pressure"));
        massageProgram.setSpeed(jsonObject.getInt("speed"));
        massageProgram.setIsDownload(0);
        massageProgram.setPower(jsonObject.getInt("power"));
        massageProgram.setWidth(jsonObject.getInt("width"));
        massageProgram.setImageUrl(jsonObject.getString("imageUrl"));
        massageProgram.setUserId(MyConstant.Uid);
        massageProgram.setProgramId(jsonObject.getString("commandId"));
        massageProgram.setBinUrl(jsonObject.getString("binUrl"));
        massageProgramDao.add(massageProgram);
    } catch (JSONException e) {
        e.printStackTrace();
    }
}

}
