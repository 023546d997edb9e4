/*
 * Gates the game behind an SMS registration. The constructor restores a saved state from the
 * record store and then shows either the game canvas (state 2) or a form offering to send.
 * Choosing send starts a thread that sends the text built from a bundled resource three times.
 * Only when every send succeeds does it store state 2, so later launches skip the form. Back and
 * exit both return to the canvas.
 */
package sudoku;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class Game implements CommandListener, Runnable {

    public Game(String s, SudokuCanvas  bcanvas, boolean flag, Display display) {
        primaryPort = 6655328;
        secondaryPort = 66550;
        sendCommand = new Command("发送", 4, 1);
        backCommand = new Command("返回", 2, 2);
        exitCommand = new Command("退出", 7, 2);
        // Built once here and reused as the payload of every message in run; it stays null when
        // the resource is missing.
        smsBody = readSmsBody();
        gameCode = s;
        this.display = display;
        gameMenu =bcanvas;
        online = flag;
        loadRegistration();

        registerForm = new Form("注册");
        registerForm.append("注册费4元,发送3条短信完成");
        registerForm.addCommand(sendCommand);
        registerForm.addCommand(backCommand);
        registerForm.setCommandListener(this);
        registeredForm = new Form("已注册");
        registeredForm.append("内容：您的操作已成功，祝您游戏快乐");
        registeredForm.addCommand(backCommand);
        registeredForm.addCommand(backCommand);
        registeredForm.setCommandListener(this);
        receivingAlert = new Alert("SMS Receive");
        // -2 is Alert.FOREVER, so the alert stays up until a command dismisses it, and that
        // command reaches this object's listener.
        receivingAlert.setTimeout(-2);
        receivingAlert.setCommandListener(this);
        receivingAlert.setString("Receiving...");
        errorAlert = new Alert("错误", "不能发送", null, AlertType.ERROR);
        // Only state 2, which run writes after the final successful send, skips the registration
        // form.
        if(regState == 2)
            showGameMenu();
        else
        {
            display.setCurrent(registerForm);
        }
    }

    /**
     * Send first switches the screen (the canvas when online, otherwise the waiting alert) and
     * then runs run on a new thread, so the blocking SMS calls stay off the UI event thread; each
     * press starts another thread.
     */
    public void commandAction(Command command, Displayable displayable) {
        if(command == sendCommand) {
            if(online){
            	showGameMenu();
            }
            else {
	            try {
	                display.setCurrent(receivingAlert);
	            }
	            catch(Exception exception) {
	                System.out.println("display.setCurrent(sending);");
	            }
            }
            Thread thread = new Thread(this);
            thread.start();
        }
        else  if(command == backCommand) {
            showGameMenu();
        }
         else if(command == exitCommand)
        {
        	showGameMenu();
        }
    }

    private String readSmsBody() {
        String s = null;
        java.io.InputStream inputstream = null;
        // The resource is read as two ints: the first is also kept in registerId, and both are
        // joined into the message text.
        inputstream = getClass().getResourceAsStream("/pic/w.w");
        java.io.DataInputStream datainputstream = new java.io.DataInputStream(inputstream);
        if(inputstream != null) {
            try {
                try {
                    registerId = datainputstream.readInt();
                    s = "YXG" + String.valueOf(registerId) + "W" + datainputstream.readInt()+"PM14";
                }
                catch(IOException ioexception) {
                    ioexception.printStackTrace();
                }
            }
            finally {
                try {
                    datainputstream.close();
                    datainputstream = null;
                    inputstream = null;
                }
                catch(IOException ioexception1) {
                    ioexception1.printStackTrace();
                }
            }
        } else {
            System.out.println("no w.w found");
        }
        return s;
    }

    protected void loadRegistration() {
        // With flag true, readWriteRecord only reads; null means no record or a failed read, so
        // regState keeps its default of 0 and the form is shown.
        byte abyte0[] = readWriteRecord(true, null, "gs_sudoku2_regist");
        if(abyte0 != null) {
            try {
                java.io.ByteArrayInputStream bytearrayinputstream = new java.io.ByteArrayInputStream(abyte0);
                java.io.DataInputStream datainputstream = new java.io.DataInputStream(bytearrayinputstream);
                regState = datainputstream.readInt();
                bytearrayinputstream.close();
                datainputstream.close();
            }
            catch(Exception exception) { }
        }
    }

    public void showGameMenu() {
        // Shared way out of the registration screens: back, exit and an online send all land here.
        gameMenu.clearSmsListener();
        display.setCurrent(gameMenu);
        gameMenu.showCanvas ();
    }

    
    // 发送短信; after the last message the registration is stored
    public void run() {
         // sendCount is 3: i = 0 and 1 go to primaryPort and i = 2 goes to secondaryPort, each
         // carrying the same smsBody.
         for(int i = 0; i < sendCount; i++)
         {
             try
             {
                 MessageConnection messageconnection = null;
                 if(i<2)
    	            messageconnection = (MessageConnection)Connector.open((new StringBuffer()).append("sms://").append(String.valueOf(primaryPort)).toString());
                 else
                	 messageconnection = (MessageConnection)Connector.open((new StringBuffer()).append("sms://").append(String.valueOf(secondaryPort)).toString());
                 TextMessage textmessage = (TextMessage)messageconnection.newMessage("text");
                 textmessage.setPayloadText(String.valueOf(smsBody));
                 messageconnection.send(textmessage);
                 if(messageconnection != null)
                 {
                     messageconnection.close();
                     messageconnection = null;
                 }
             }
             catch(Exception exception)
             {
            	 // Any failure leaves the loop before the save below, so regState is not persisted
            	 // and the form appears again on the next launch; dismissing the alert falls back
            	 // to the canvas.
            	 display.setCurrent(errorAlert , gameMenu);
            	 gameMenu.clearSmsListener();
                 return;
             }
             // Registration is stored only after the last message is sent; earlier successes alone
             // persist nothing.
             if(i == sendCount-1)
             {
                 regState = 2;
                 saveRegistration();
             }
         }
    }
    /**
     * With flag true, reads record 1 of store s and returns it, or null if the store is empty or
     * anything throws. With flag false, replaces the store's single record with abyte0 and returns
     * null, and does nothing when abyte0 is null.
     */
    public byte[] readWriteRecord(boolean flag, byte abyte0[], String s) {
        byte abyte1[] = null;
        if(abyte0 == null && !flag)
            return null;
        if(!flag) {
            try {
                // Deleting first leaves the reopened store empty, so a write always goes through
                // addRecord and becomes record 1.
                RecordStore.deleteRecordStore(s);
            }
            catch(Exception exception) { }
        }
        try {
            RecordStore recordstore = RecordStore.openRecordStore(s, true);
            if(recordstore.getNumRecords() == 0) {
                if(!flag)
                    recordstore.addRecord(abyte0, 0, abyte0.length);
            } else if(flag) {
                abyte1 = recordstore.getRecord(1);
            } else {
                recordstore.setRecord(1, abyte0, 0, abyte0.length);
            }
            recordstore.closeRecordStore();
        }
        catch(Exception exception1) { }
        return abyte1;
    }

    /**
     * Writes regState as a single int, the same layout loadRegistration reads back.
     */
    protected void saveRegistration() {
        try {
            java.io.ByteArrayOutputStream bytearrayoutputstream = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream dataoutputstream = new java.io.DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(regState);
            readWriteRecord(false, bytearrayoutputstream.toByteArray(), "gs_sudoku2_regist");
            dataoutputstream.close();
            bytearrayoutputstream.close();
        }
        catch(Exception exception) { }
    }


    Command backCommand;
    SudokuCanvas  gameMenu;
    Form registerForm;
    Display display;
    Command exitCommand;
    int registerId;
    String smsBody;
    boolean pending;
    String gameCode;
    final int secondaryPort;
    final int primaryPort;
    Message smsMessage;
    Form registeredForm;
    MessageConnection smsConnection;
    
    /**
     * 0 until a record is loaded; 2 marks a completed registration.
     */
    public int regState;
    int sendCount = 3;
    boolean online;
    Command sendCommand;
    Alert receivingAlert;
    Alert errorAlert;
}
