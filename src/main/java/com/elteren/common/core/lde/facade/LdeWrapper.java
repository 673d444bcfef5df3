/*
 * Fronts an LDE, adding state and input checks around initialization and card listing, and
 * otherwise delegating each call straight to it. getAllCards turns each stored
 * DigitizedCardTemplate into an MCBPCardImpl and caches the resulting array. getCardProfiles
 * serves that cache until getAllCards runs again. takeUserInformation copies the stored user
 * information into a Session and then asks the LDE to wipe it.
 */
package com.elteren.common.core.lde.facade;

import app.whitebox.ByteUtils;
import com.elteren.common.core.UserInfoStatus;
import com.elteren.common.core.Session;
import com.elteren.common.core.lde.GetAllCardResult;
import com.elteren.common.core.lde.GetAllCardResultCode;
import com.elteren.common.core.lde.InitLDEReturnCodes;
import com.elteren.common.core.lde.LDE;
import com.elteren.common.core.lde.LDEInitParams;
import com.elteren.common.core.lde.LDEState;
import com.elteren.common.core.lde.TransactionLog;
import com.elteren.common.core.lde.container.DigitizedCardTemplate;
import com.elteren.common.core.mcbpcards.CHValidator;
import com.elteren.common.core.mcbpcards.CardProfile;
import com.elteren.common.core.mcbpcards.CardholderValidator;
import com.elteren.common.core.mcbpcards.MCBPCardImpl;
import com.elteren.common.database.CardDetail;
import com.elteren.common.database.CardType;
import com.elteren.common.database.DefaultCard;

import java.util.List;
import java.util.Map;

public class LdeWrapper {

    private final LDE lde;
    /**
     * Cache filled by getAllCards; null until the first successful listing.
     */
    private CardProfile[] cardProfiles;

    public LdeWrapper(LDE lde){
        this.lde = lde;
    }

    /**
     * The already-initialized check runs before the input check, so an initialized LDE reports
     * ERROR_LDE_ALREADY_INITIALIZED even when initParams is null.
     */
    public InitLDEReturnCodes initialize(LDEInitParams initParams){

        if(lde.getInitializationState() == LDEState.INITIALIZED){
            return InitLDEReturnCodes.ERROR_LDE_ALREADY_INITIALIZED;
        }

        if(initParams == null || !initParams.isValid()){
            return InitLDEReturnCodes.ERROR_INVALID_INPUT;
        }

        return lde.initializeLDE(initParams);
    }


    public LDEState getInitializationState(){
        return lde.getInitializationState();
    }
    public LDE getLde(){
        return lde;
    }


    /**
     * Returns ERROR_UNINITIALIZED_LDE with null cards when the LDE is uninitialized; otherwise it
     * builds new profiles on every call and replaces the cache.
     */
    public GetAllCardResult getAllCards(){

        GetAllCardResult res = new GetAllCardResult();

        // Only UNINITIALIZED is turned away; any other state goes on to list cards.
        if(lde.getInitializationState() == LDEState.UNINITIALIZED){
            res.setCards(null);
            res.setResultCode(GetAllCardResultCode.ERROR_UNINITIALIZED_LDE);
            return res;
        }

        Map<String, DigitizedCardTemplate> templates = lde.getDigitalizedDataTemplateHashtable();
        // The field points at this array before it is filled, so the cache is set even if a later
        // step throws, and any unfilled slots are then null.
        CardProfile [] cardProfiles_ = new CardProfile[templates.size()];
        this.cardProfiles = cardProfiles_;
        int index = 0;
        // Array order follows the map's key iteration order.
        for(String dcId: templates.keySet()){
            DigitizedCardTemplate template = templates.get(dcId);
            CardProfile profile = new MCBPCardImpl(dcId,template, lde.getMCBPService(),"mastercard");
            cardProfiles_[index] = profile;
            ByteUtils.logMessage("getAllCards","t.getUserInteractionContainer()"+template.getUserInteraction() );

            ByteUtils.logMessage("getAllCards","t.getUserInteractionContainer().getDcCpBl()"+template.getUserInteraction().getDcCpBl() );
            ByteUtils.logMessage("getAllCards","t.getUserInteractionContainer().getCardholderValidators().getCardholderValidators()"+template.getUserInteraction().getDcCpBl().getCardholderValidators() );
            ByteUtils.logMessage("getAllCards","t.getUserInteractionContainer().getDcCpBl().getCardholderValidators().getCVM()"+template.getUserInteraction().getDcCpBl().getCardholderValidators().getCVM() );
            // A CVM of DEVICE_MOBILE_PIN, in any letter case, attaches a single
            // CardholderValidator; other values leave the validator unset here. Every link from
            // the user-interaction container down to the CVM must be non-null.
            if(template.getUserInteraction().getDcCpBl().getCardholderValidators().getCVM().equalsIgnoreCase("DEVICE_MOBILE_PIN")) {
                profile.setCHValidator(new CHValidator[]{new CardholderValidator()});
            }
            index++;
        }

        res.setCards(cardProfiles_);
        res.setResultCode(GetAllCardResultCode.OK);
        return res;
    }

    public CardDetail [] getCardList(){
        return lde.getCardList();
    }

    public int getTokenCount(String dcId){
        return lde.getTokenCount(dcId);
    }

    public CardDetail [] getCardDetails(){
        return lde.getCardListNoParam();
    }

    public int getCardCount(){
        return lde.getCardCount();
    }

    public byte[] getCardLayout(String dcId){
        return lde.getCardLayout(dcId);
    }

    public CardType getCardType(String dcId){
        return lde.getCardType(dcId);
    }

    public DefaultCard getDefaultCard(){
        return lde.getDefaultCard();
    }

    public void setDefaultCard(String dcId,String cardType){
        lde.setDefaultCard(dcId,cardType);
    }

    public void setInitUrl(String url){
        lde.setInitUrl(url);
    }

    public String getInitUrl(){
        return lde.getInitUrl();
    }

    public void clearDefault(){
        lde.setUndefault();
    }

    public void setPullTokenThreshold(String value ){
        lde.setPullTokenThreshold(value);
    }

    public String getAppToken(){
        return lde.getAppToken();
    }

    public void setAppToken(String token){
        lde.setAppToken(token);
    }
    /**
     * The Session's token carries the status code, and name is null on either error. Otherwise the
     * stored information is fetched twice, copied into the name, then wiped via
     * wipeUserInformation.
     */
    public Session takeUserInformation(){
        Session res = new Session();
        if(lde.getInitializationState() == LDEState.UNINITIALIZED){
            res.setName(null);
            res.setToken(UserInfoStatus.ERROR_UNINITIALIZED_LDE);
            return res;
        }
        if(lde.fetchStoredInformationDelivery() == null) {
            res.setName(null);
            res.setToken(UserInfoStatus.ERROR_NO_USER_INFORMATION_FOUND);
            return res;
        }
        res.setName(lde.fetchStoredInformationDelivery());
        res.setToken(UserInfoStatus.OK);
        lde.wipeUserInformation();
        return res;
    }

    public List<TransactionLog> getTransactionLogs(String dcId){
        return lde.getTransactionLogs(dcId);
    }


    /**
     * Lists cards lazily. On a failed listing the cache stays null and null is returned, so the
     * next call tries again. Since getAllCards already sets the field, the assignment below stores
     * the same array.
     */
    public CardProfile[] getCardProfiles() {
        if(cardProfiles == null){
            GetAllCardResult res = getAllCards();
            if(res.getResultCode() == GetAllCardResultCode.OK){
                cardProfiles = res.getCards();
            }
        }
        return cardProfiles;
    }


    public String getPullTokenThreshold(){
       return lde.getPullTokenThresold();
    }

    public byte getIdleModeSetting(){
        return lde.getIdleModeSetting();
    }

    public boolean setIdleModeSetting(byte value){
        return lde.setIdleModeSetting(value);
    }
}
