/*
 * Lists the current convention's documents, split by whether an exhibitor links to them. byLink
 * first gathers the linked document ids from the convention's exhibitor links. It then walks
 * getDocumentsList and keeps the documents on the requested side.
 */
package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.model.greenDao.DocumentDao;
import net.caldetra.mea.model.greenDao.ExhibitorHaveDocument;
import net.caldetra.mea.model.greenDao.ExhibitorHaveDocumentDao;
import net.caldetra.mea.settings.GlobalPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The documents of the current convention: all, general (no exhibitor) or linked to an exhibitor. */
public class DocumentQueries {

    private static DocumentQueries instance;

    public static synchronized DocumentQueries getInstance() {
        if (instance == null) instance = new DocumentQueries();
        return instance;
    }

    /**
     * No order is set, so documents come back in whatever order the database returns them.
     */
    public List<Document> getDocumentsList() {
        return DatabaseController.getDaoSession().getDocumentDao().queryBuilder()
                .where(DocumentDao.Properties.Convention_id.eq(convention()))
                .list();
    }

    public List<Document> getGeneralDocuments() {
        return byLink(false);
    }

    public List<Document> getLinkedDocuments() {
        return byLink(true);
    }

    private List<Document> byLink(boolean linked) {
        // A set, so a document linked from several exhibitors counts once and each lookup is
        // constant time.
        Set<Long> linkedIds = new HashSet<>();
        for (ExhibitorHaveDocument link : DatabaseController.getDaoSession().getExhibitorHaveDocumentDao().queryBuilder()
                .where(ExhibitorHaveDocumentDao.Properties.Convention_id.eq(convention())).list()) {
            linkedIds.add(link.getDocument_id());
        }
        List<Document> result = new ArrayList<>();
        for (Document document : getDocumentsList()) {
            // For example, with links to documents 2 and 5 and stored documents 1, 2 and 5, linked
            // gives 2 and 5 while general gives 1. Each document lands in exactly one of the two
            // lists.
            if (linkedIds.contains(document.getId()) == linked) result.add(document);
        }
        return result;
    }

    private static Long convention() {
        return GlobalPreferences.getInstance().getCurrentConventionLong();
    }
}
