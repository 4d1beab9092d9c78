/*
 * Settings-style about screen with privacy policy and user agreement items, both opening an in-app
 * page at a privacy URL adjusted to the current H5 domain. The ipc view and the user agreement
 * item are shown only for the China and Hong Kong regions.
 */
package org.brirevan.sportpk.activity;

import android.os.Bundle;
import android.view.View;

import com.brirevan.domain.Domain;
import com.brirevan.domain.DomainManager;
import com.brirevan.ui.widget.privacy.PrivacyUriActivity;
import com.brirevan.ui.widget.privacy.PrivacyUtilities;
import com.brirevan.ui.widget.privacy.setting.AbstractSettingActivity;
import com.brirevan.utils.system.WatchModelUtil;
import com.brirevan.utils.system.model.I18n;

import org.brirevan.sportpk.R;

public class AboutSportPkActivity extends AbstractSettingActivity {
    private static final String HTTPS_PRIVACY = "https://privacy.example/watch/privacy_explain/index.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        //h5协议跳转
        String h5Domain = DomainManager.getInstance(AboutSportPkActivity.this).getDomain(Domain.H5);
        // The fixed privacy address is combined with the H5 domain from DomainManager by
        // dealH5Domain, and both items use the result.
        final String privacyUrl = PrivacyUtilities.dealH5Domain(HTTPS_PRIVACY, h5Domain);
        //隐私政策
        setItemViewStateByViewId(R.id.about_rii_privacy, v -> {
            PrivacyUriActivity.start(AboutSportPkActivity.this, privacyUrl);
        });

        setItemViewStateByViewId(R.id.about_rii_user, v -> {
            // The agreement item opens the same URL but also passes the privacy_agreement title
            // and the value 2.
            PrivacyUriActivity
                    .start(AboutSportPkActivity.this, privacyUrl, getString(R.string.privacy_agreement), 2);
        });

        // Visible when the watch region is China or Hong Kong and gone otherwise; the user
        // agreement item below follows the same rule.
        findViewById(R.id.ipc).setVisibility(WatchModelUtil.isRegion(I18n.Region.China)
                || WatchModelUtil.isRegion(I18n.Region.HongKong) ? View.VISIBLE : View.GONE);

        findViewById(R.id.about_rii_user).setVisibility(WatchModelUtil.isRegion(I18n.Region.China)
                || WatchModelUtil.isRegion(I18n.Region.HongKong) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int setContentViewId() {
        // Supplies the layout for the base settings activity.
        return R.layout.activity_setting;
    }
}
