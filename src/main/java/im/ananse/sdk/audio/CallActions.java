/*
 * Turns call operations into commands for CallService. Each public method builds an explicit
 * Intent with one action string and its extras, then hands it to Context.startService, leaving the
 * work to the service. Starting and answering a call each come in two forms: one takes TURN
 * credentials and a relay address, and the other fills them from createDefaultConfig. The service
 * must read the extras under the same string keys and types. CONVERSATION_ID, CALL_ID and
 * CALL_STOP_PRESSED are shared by several actions.
 */
package im.ananse.sdk.audio;

import android.content.Context;
import android.content.Intent;

public class CallActions {

    // Default TURN relay settings used for calls
    public static CallConfig createDefaultConfig() {
        // A new CallConfig is built on every call, so a caller may change the returned object
        // without affecting later calls. The port is kept as text to match the String parameters
        // of the credential methods.
        CallConfig callConfig = new CallConfig();
        callConfig.setUsername("YOUR_TURN_USERNAME");
        callConfig.setPassword("YOUR_TURN_PASSWORD");
        callConfig.setRealm("relay.example");
        callConfig.setServer("geoipserver.relay.example");
        callConfig.setPort("3478");
        return callConfig;
    }

    public static void answerCall(Context context) {
        CallConfig callConfig = createDefaultConfig();
        // Passes the default config into the credential variant field by field, so answering with
        // defaults sends the same Intent shape as answering with custom credentials.
        answerCallWithCredentials(context, callConfig.getUsername(), callConfig.getPassword(), callConfig.getRealm(), callConfig.getServer(), callConfig.getPort());
    }

    public static void answerCallWithCredentials(Context context, String username, String password, String realm, String server, String port) {
        // Null arguments are stored as null extras, because nothing here checks them.
        Intent serviceIntent = new Intent(context, CallService.class);
        serviceIntent.setAction("im.ananse.action.answer");
        serviceIntent.putExtra("username", username);
        serviceIntent.putExtra("password", password);
        serviceIntent.putExtra("realm", realm);
        serviceIntent.putExtra("server", server);
        serviceIntent.putExtra("port", port);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On Android 8 and later, startService throws IllegalStateException if the app is in the
        // background when this runs.
        context.startService(serviceIntent);
    }

    public static void startCall(Context context, String conversationId) {
        CallConfig callConfig = createDefaultConfig();
        startCallWithCredentials(context, callConfig.getUsername(), callConfig.getPassword(), callConfig.getRealm(), callConfig.getServer(), callConfig.getPort(), conversationId);
    }

    public static void startCallWithCredentials(Context context, String username, String password, String realm, String server, String port, String conversationId) {
        // Puts the same five credential extras as answerCallWithCredentials plus CONVERSATION_ID.
        // The action string is the only other difference.
        Intent serviceIntent = new Intent(context, CallService.class);
        serviceIntent.setAction("im.ananse.action.call");
        serviceIntent.putExtra("username", username);
        serviceIntent.putExtra("password", password);
        serviceIntent.putExtra("realm", realm);
        serviceIntent.putExtra("server", server);
        serviceIntent.putExtra("port", port);
        serviceIntent.putExtra("CONVERSATION_ID", conversationId);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(serviceIntent);
    }

    public static void notifyIncomingCall(Context context, String callId, String conversationId, String peerInfo) {
        // Carries only the call id, conversation id and peer info, so an incoming call is
        // signalled without TURN details. Those details travel with answerCall.
        Intent serviceIntent = new Intent(context, CallService.class);
        serviceIntent.setAction("im.ananse.action.income");
        serviceIntent.putExtra("CALL_ID", callId);
        // Under the same CONVERSATION_ID key that startCall and notifyBusy use.
        serviceIntent.putExtra("CONVERSATION_ID", conversationId);
        serviceIntent.putExtra("CALL_PEER_INFO", peerInfo);
        context.startService(serviceIntent);
    }

    public static void notifyBusy(Context context, String conversationId, String callId, Boolean stopPressed) {
        // Unlike stopCall and sendDismiss, this action names both the conversation and the call
        // along with the stop flag.
        Intent serviceIntent = new Intent(context, CallService.class);
        serviceIntent.setAction("im.ananse.action.busy");
        serviceIntent.putExtra("CALL_STOP_PRESSED", stopPressed);
        serviceIntent.putExtra("CONVERSATION_ID", conversationId);
        serviceIntent.putExtra("CALL_ID", callId);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(serviceIntent);
    }

    public static void acceptCall(Context context, String ip, int port, int isCallee) {
        // Both peerPort and isCallee are put as int extras. isCallee is an int flag rather than a
        // boolean, which matches the int parameter of AnanseLibrary.setPeer.
        Intent callIntent = new Intent(context, CallService.class);
        callIntent.setAction("im.ananse.action.accepted");
        callIntent.putExtra("peerIp", ip);
        callIntent.putExtra("peerPort", port);
        callIntent.putExtra("isCallee", isCallee);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(callIntent);
    }

    public static void dismissCall(Context context) {
        // Always sends stopPressed as true. Call sendDismiss directly to pass false.
        sendDismiss(context, true);
    }

    public static void hangUpCall(Context context) {
        // Always sends stopPressed as true. Call stopCall directly to pass false.
        stopCall(context, true);
    }

    public static void stopCall(Context context, Boolean stopPressed) {
        // Carries only the stop flag, with no conversation or call id.
        Intent callIntent = new Intent(context, CallService.class);
        callIntent.setAction("im.ananse.action.callend");
        callIntent.putExtra("CALL_STOP_PRESSED", stopPressed);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(callIntent);
    }

    public static void sendDismiss(Context context, Boolean stopPressed) {
        Intent callIntent = new Intent(context, CallService.class);
        callIntent.setAction("im.ananse.action.dismiss");
        callIntent.putExtra("CALL_STOP_PRESSED", stopPressed);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(callIntent);
    }


}
