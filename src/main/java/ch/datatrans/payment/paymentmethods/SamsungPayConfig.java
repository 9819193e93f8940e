package ch.datatrans.payment.paymentmethods;

import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

import java.util.ArrayList;
import java.util.List;

/** Samsung Pay settings of a transaction. */
public final class SamsungPayConfig {
    /** Key of the partner (merchant) name in the partner info's data. */
    public static final String PARTNER_NAME = "PartnerName";

    public final String serviceId;
    /** Card networks accepted. */
    public final List<PaymentMethodType> supportedNetworks;
    public boolean showSamsungPayAsSavedPaymentMethod;

    public SamsungPayConfig(String serviceId, List<PaymentMethodType> supportedNetworks) {
        this.serviceId = serviceId;
        this.supportedNetworks = supportedNetworks;
    }

    public final List<PaymentMethodType> getSupportedNetworks() {
        return supportedNetworks;
    }

    public final boolean getShowSamsungPayAsSavedPaymentMethod() {
        return showSamsungPayAsSavedPaymentMethod;
    }

    /** The partner info of this app's in-app payments: the service id, the service type and the name. */
    public final PartnerInfo createPartnerInfo(String partnerName) {
        Bundle data = new Bundle();
        data.putString(SpaySdk.PARTNER_SERVICE_TYPE, SpaySdk.ServiceType.INAPP_PAYMENT.toString());
        data.putString(PARTNER_NAME, partnerName);
        return new PartnerInfo(serviceId, data);
    }

    /** The Samsung Pay brands of the given card networks; networks Samsung Pay does not know are left out. */
    public final List<SpaySdk.Brand> getCardBrands(List<PaymentMethodType> networks) {
        List<SpaySdk.Brand> brands = new ArrayList<>();
        for (PaymentMethodType network : networks) {
            switch (network) {
                case VISA:
                    brands.add(SpaySdk.Brand.VISA);
                    break;
                case MASTER_CARD:
                    brands.add(SpaySdk.Brand.MASTERCARD);
                    break;
                case AMERICAN_EXPRESS:
                    brands.add(SpaySdk.Brand.AMERICANEXPRESS);
                    break;
                case DISCOVER:
                    brands.add(SpaySdk.Brand.DISCOVER);
                    break;
                case CHINA_UNION_PAY:
                    brands.add(SpaySdk.Brand.CHINAUNIONPAY);
                    break;
                default:
                    break;
            }
        }
        return brands;
    }
}
