/*
 * Loads the text shown on purchase screens and holds it for the getters. startGetAllMessages asks
 * PurchaseHandler for one JSON file, named from the device project prefix plus ".json". The
 * success callback parses that file into message details, and parserAwsMessage copies each entry
 * into the field for its message_type. A failed request is retried until RETRY_NUM attempts have
 * failed. Every finished or abandoned request calls checkComplete, which counts toward
 * MESSAGE_LINT, sets isComplete and notifies the registered GetDepictionCallback. The per-type
 * callbacks, keyed by type string in map, fetch single messages through getMessage and store them
 * the same way.
 */
package com.js.litv.purchase.data;

import app.device2.DeviceIdentity;
import app.error.ServiceError;
import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class Depiction {
    /**
     * Attempts allowed per request: the first call plus one retry, because a request is abandoned
     * once its failure count reaches 2.
     */
    private final int RETRY_NUM = 2;
    /**
     * Number of checkComplete calls needed before loading counts as finished; getAwsAllMessage
     * lowers it to 1 before it sends its request.
     */
    private int MESSAGE_LINT = 7;

    /**
     * Counts checkComplete calls and is never reset, so once it reaches MESSAGE_LINT every later
     * call also passes the check.
     */
    private int completeNum = 0;

    /**
     * Notified when loading finishes, then cleared, so later checkComplete calls do not notify it
     * again.
     */
    private GetDepictionCallback mCallback = null;

    /**
     * Each message starts empty, so a getter returns an empty string for any type the response did
     * not supply.
     */
    private String awsMessage = "";
    private String creditCardMessage = "";
    private String creditsMessage = "";
    private String dspMessage = "";
    private String couponMessage = "";
    private String couponFakeMessage = "";
    private String recurrentMessage = "";
    private String recurrentContract = "";
    private String onetimeMessage = "";
    private String useCreditsMessage = "";
    private String serviceAlreadyMessage = "";

    /**
     * Failure counters, one per request, compared with RETRY_NUM and reset to 0 on success.
     */
    private int awsMessageNum = 0;
    private int creditCardMessageNum = 0;
    private int creditsMessageNum = 0;
    private int dspMessageNum = 0;
    private int couponMessageNum = 0;
    private int recurrentMessageNum = 0;
    private int recurrentContractNum = 0;
    private int onetimeMessageNum = 0;
    private int useCreditsMessageNum = 0;
    private int serviceAlreadyMessageNum = 0;
    /**
     * Set once checkComplete reaches MESSAGE_LINT, so a caller that registers its callback late
     * can still see that loading finished.
     */
    private Boolean isComplete = false;


    private final String TAG = "PurchaseDepiction";
    private final Boolean DEBUG = false;

    /**
     * Implemented by callers that need to know when loading has ended, whether the messages
     * arrived or every attempt failed.
     */
    public interface GetDepictionCallback {
        void onGetDepictionComplete();

    }

    /**
     * Handles the response for the single JSON file that carries every message type.
     */
    private final GetPurchaseHandlerCallback getMessageFromAwsCallback = new GetPurchaseHandlerCallback() {
        @Override
        public void error(ServiceError serviceError) {
            // Trace: the first failure makes the count 1, which is below 2, so the file is
            // requested again with this callback; a second failure makes it 2, and loading ends
            // without data.
            awsMessageNum++;
            if (awsMessageNum >= RETRY_NUM) {
                checkComplete();
                return;
            }
            String fileName = DeviceIdentity.getProjectPrefix() + ".json";
            PurchaseHandler.getInstance().getMessageFromAws(fileName, this);
        }

        @Override
        public void complete(Object message) {
            // A success resets the failure count, so a later request gets its full set of
            // attempts.
            awsMessageNum = 0;
            // The cast throws ClassCastException if the handler delivers anything other than a
            // String.
            awsMessage = (String) message;
            DataClass.AwsMessage awsMessageObj = new DataClass.AwsMessage();
            try {
                awsMessageObj.parseJson(awsMessage);
                ArrayList<DataClass.AwsMessageDetail> data = awsMessageObj.getData();
                if (data != null) {
                    parserAwsMessage(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached whether or not parsing succeeded, so completion is reported for a delivered
            // response even when it could not be parsed.
            checkComplete();
        }
    };
    /**
     * Fetches the CREDIT message on its own and retries with the same type key on failure.
     */
    private final GetPurchaseHandlerCallback getCreditCardMessageCallback = new GetPurchaseHandlerCallback() {
        @Override
        public void error(ServiceError serviceError) {
            creditCardMessageNum++;
            if (creditCardMessageNum >= RETRY_NUM) {
                checkComplete();
                return;
            }
            PurchaseHandler.getInstance().getMessage("CREDIT", this);
        }

        @Override
        public void complete(Object message) {
            creditCardMessageNum = 0;
            Thread.currentThread().getStackTrace()[1].getMethodName();
            // Drops the first newline and turns the remaining ones into HTML line breaks; for
            // example, "\nLine A\nLine B" becomes "Line A<br />Line B".
            creditCardMessage = ((String) message).replaceFirst("\n", "").replace("\n", "<br />");
            checkComplete();
        }
    };
    /**
     * Same flow as the credit-card callback, for the CREDITS type, including the newline
     * conversion.
     */
    private final GetPurchaseHandlerCallback getCreditsMessageCallback = new GetPurchaseHandlerCallback() {
        @Override
        public void error(ServiceError serviceError) {
            creditsMessageNum++;
            if (creditsMessageNum >= RETRY_NUM) {
                checkComplete();
                return;
            }
            PurchaseHandler.getInstance().getMessage("CREDITS", this);
        }

        @Override
        public void complete(Object message) {
            creditsMessageNum = 0;
            creditsMessage = ((String) message).replaceFirst("\n", "").replace("\n", "<br />");
            checkComplete();
        }
    };
    /**
     * The remaining callbacks follow the same retry-then-complete pattern but store the message
     * text unchanged.
     */
    private final GetPurchaseHandlerCallback getRecurrentMessageCallback = new GetPurchaseHandlerCallback() {
        @Override
        public void error(ServiceError serviceError) {
            recurrentMessageNum++;
            if (recurrentMessageNum >= RETRY_NUM) {
                checkComplete();
                return;
            }
            PurchaseHandler.getInstance().getMessage("RECURRENT_ALREADY", this);
        }

        @Override
        public void complete(Object message) {
            recurrentMessageNum = 0;
            recurrentMessage = (String) message;
            checkComplete();
        }
    };
    private final GetPurchaseHandlerCallback getDSPMessageCallback = new GetPurchaseHandlerCallback() {
        @Override
        public void error(ServiceError serviceError) {
            dspMessageNum++;
            if (dspMessageNum >= RETRY_NUM) {
                checkComplete();
                return;
            }
            PurchaseHandler.getInstance().getMessage("DSP", this);
        }

        @Override
        public void complete(Object message) {
            dspMessageNum = 0;
            dspMessage = (String) message;
            checkComplete();
        }
    };
    private final GetPurchaseHandlerCallback getCouponMessageCallback = new GetPurchaseHandlerCallback() {
        @Override
        public void error(ServiceError serviceError) {

            couponMessageNum++;
            if (couponMessageNum >= RETRY_NUM) {

                checkComplete();
                return;
            }
            PurchaseHandler.getInstance().getMessage("COUPON", this);
        }

        @Override
        public void complete(Object message) {
            couponMessageNum = 0;
            couponMessage = (String) message;
            checkComplete();
        }
    };
    private final GetPurchaseHandlerCallback getRecurrentContractCallback = new GetPurchaseHandlerCallback() {
        @Override
        public void error(ServiceError serviceError) {

            recurrentContractNum++;
            if (recurrentContractNum >= RETRY_NUM) {

                checkComplete();
                return;
            }
            PurchaseHandler.getInstance().getMessage("RECURRENT_CNT", this);
        }

        @Override
        public void complete(Object message) {
            recurrentContractNum = 0;
            recurrentContract = (String) message;
            checkComplete();
        }
    };
    private final GetPurchaseHandlerCallback getOnetimeMessageCallback = new GetPurchaseHandlerCallback() {
        @Override
        public void error(ServiceError serviceError) {

            onetimeMessageNum++;
            if (onetimeMessageNum >= RETRY_NUM) {

                checkComplete();
                return;
            }
            PurchaseHandler.getInstance().getMessage("ONETIME_ALREADY", this);
        }

        @Override
        public void complete(Object message) {
            onetimeMessageNum = 0;
            onetimeMessage = (String) message;
            checkComplete();
        }
    };
    private final GetPurchaseHandlerCallback getUseCreditsMessageCallback = new GetPurchaseHandlerCallback() {
        @Override
        public void error(ServiceError serviceError) {
            useCreditsMessageNum++;
            if (useCreditsMessageNum >= RETRY_NUM) {

                checkComplete();
                return;
            }
            PurchaseHandler.getInstance().getMessage("USE_CREDITS", this);
        }

        @Override
        public void complete(Object message) {
            useCreditsMessageNum = 0;
            useCreditsMessage = (String) message;
            checkComplete();
        }
    };
    private final GetPurchaseHandlerCallback getServiceAlreadyMessageCallback = new GetPurchaseHandlerCallback() {
        @Override
        public void error(ServiceError serviceError) {
            serviceAlreadyMessageNum++;
            if (serviceAlreadyMessageNum >= RETRY_NUM) {

                checkComplete();
                return;
            }
            PurchaseHandler.getInstance().getMessage("SERVICE_ALREADY", this);
        }

        @Override
        public void complete(Object message) {
            serviceAlreadyMessageNum = 0;
            serviceAlreadyMessage = (String) message;
            checkComplete();
        }
    };

    /**
     * Maps each type key to the callback that requests and stores that message; it is wrapped as
     * unmodifiable, so its entries cannot change after construction.
     */
    private final Map<String, GetPurchaseHandlerCallback> map;

    public Depiction() {
        // The AWS callback has no entry here; it is reached only through getAwsAllMessage.
        final Map<String, GetPurchaseHandlerCallback> map = new HashMap<>();
        map.put("CREDIT", getCreditCardMessageCallback);
        map.put("CREDITS", getCreditsMessageCallback);
        map.put("DSP", getDSPMessageCallback);
        map.put("COUPON", getCouponMessageCallback);
        map.put("RECURRENT_ALREADY", getRecurrentMessageCallback);
        map.put("RECURRENT_CNT", getRecurrentContractCallback);
        map.put("ONETIME_ALREADY", getOnetimeMessageCallback);
        map.put("USE_CREDITS", getUseCreditsMessageCallback);
        map.put("SERVICE_ALREADY", getServiceAlreadyMessageCallback);

        this.map = Collections.unmodifiableMap(map);
    }

    /**
     * Called once for each finished or abandoned request; with MESSAGE_LINT at 1, the first call
     * marks loading complete.
     */
    private void checkComplete() {
        completeNum++;
        if (completeNum >= MESSAGE_LINT) {
            isComplete = true;
            if (mCallback != null) {
                mCallback.onGetDepictionComplete();
                // Cleared after notifying, so a registered callback runs at most once per
                // registration.
                mCallback = null;
            }
        }
    }


    /**
     * Register a callback with setCallback before calling this, or check isComplete afterwards,
     * because notification happens only inside the completing checkComplete call.
     */
    public void startGetAllMessages() {
        this.getAwsAllMessage();
    }

    private void getAwsAllMessage() {
        // All messages come from a single AWS file, so one response completes the load
        MESSAGE_LINT = 1;
        // The AWS error handler builds the same file name when it retries.
        String fileName = DeviceIdentity.getProjectPrefix() + ".json";
        PurchaseHandler.getInstance().getMessageFromAws(fileName, getMessageFromAwsCallback);
    }


    /**
     * Copies each detail's message into the field that matches its message_type, compared
     * case-insensitively; a later entry of the same type overwrites an earlier one.
     */
    private void parserAwsMessage(ArrayList<DataClass.AwsMessageDetail> awsMessages) {
        if (awsMessages == null) {
            return;
        }
        for (int i = 0; i < awsMessages.size(); i++) {
            DataClass.AwsMessageDetail detail = awsMessages.get(i);
            // An entry missing the detail, its text or its type is skipped and leaves the field's
            // existing value in place.
            if (detail == null || detail.message == null || detail.message_type == null) {
                continue;
            }
            // Logs each accepted type at error level, whatever the DEBUG flag holds.
            Log.e(TAG, "parserAwsMessage:" + detail.message_type);
            if (detail.message_type.equalsIgnoreCase("CREDIT")) {
                // Only CREDIT and CREDITS get the newline-to-break conversion; the other types
                // keep their text as sent.
                creditCardMessage = detail.message.replaceFirst("\n", "").replace("\n", "<br />");
            } else if (detail.message_type.equalsIgnoreCase("CREDITS")) {
                creditsMessage = detail.message.replaceFirst("\n", "").replace("\n", "<br />");
            } else if (detail.message_type.equalsIgnoreCase("DSP")) {
                dspMessage = detail.message;
            } else if (detail.message_type.equalsIgnoreCase("COUPON")) {
                couponMessage = detail.message;
            } else if (detail.message_type.equalsIgnoreCase("COUPON2")) {
                couponFakeMessage = detail.message;
            } else if (detail.message_type.equalsIgnoreCase("RECURRENT_ALREADY")) {
                recurrentMessage = detail.message;
            } else if (detail.message_type.equalsIgnoreCase("RECURRENT_CNT")) {
                recurrentContract = detail.message;
            } else if (detail.message_type.equalsIgnoreCase("ONETIME_ALREADY")) {
                onetimeMessage = detail.message;
            } else if (detail.message_type.equalsIgnoreCase("USE_CREDITS")) {
                useCreditsMessage = detail.message;
            } else if (detail.message_type.equalsIgnoreCase("SERVICE_ALREADY")) {
                serviceAlreadyMessage = detail.message;
            }
        }
    }

    public String getCouponFakeMessage() {
        // A null or empty value both give an empty string.
        return couponFakeMessage != null && !couponFakeMessage.isEmpty() ? couponFakeMessage : "";
    }

    public String getCouponMessage() {
        return couponMessage;
    }

    public String getCreditCardMessage() {
        return creditCardMessage;
    }

    public String getCreditsMessage() {
        return creditsMessage;
    }

    public String getDspMessage() {
        return dspMessage;
    }

    public String getOnetimeMessage() {
        return onetimeMessage;
    }

    public String getRecurrentContract() {
        return recurrentContract;
    }

    public String getRecurrentMessage() {
        return recurrentMessage;
    }

    public String getServiceAlreadyMessage() {
        return serviceAlreadyMessage;
    }

    public String getUseCreditsMessage() {
        return useCreditsMessage;
    }

    /**
     * Returns false until checkComplete reaches MESSAGE_LINT; true means the requests finished or
     * gave up, not that any message arrived.
     */
    public Boolean isComplete() {
        return isComplete;
    }

    /**
     * Replaces any pending callback; a callback set after completion is not called.
     */
    public void setCallback(GetDepictionCallback callback) {
        this.mCallback = callback;
    }
}
