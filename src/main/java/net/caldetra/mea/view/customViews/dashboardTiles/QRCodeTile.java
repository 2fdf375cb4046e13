package net.caldetra.mea.view.customViews.dashboardTiles;

import android.content.Context;

import net.caldetra.mea.R;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.model.refac.profile.Profile;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.profile.QRCodeGenerator;

/** A dashboard tile with the QR code of the logged-in member (as on the badge); empty for a guest. */
public abstract class QRCodeTile extends DashboardTile {

    public QRCodeTile(Context context) {
        super(context);
    }

    public void generateQRCodeTile(DashboardItems item) {
        read(item);
        Profile profile = UserPreferences.INSTANCE.getProfile();
        String memberId = UserManager.INSTANCE.isLoggedIn() && profile != null ? profile.getId() : null;
        new QRCodeGenerator().generate(findViewById(R.id.qrImage), memberId);
    }
}
