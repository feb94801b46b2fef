package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

/**
 * Позволяет получить наименование налогового органа по его коду (ИдПол,
 * ИФНСНА или часть имени файла) из справочника
 *
 */
public class GetNameNOXML extends GetNameXML {

    /**
     * возвращает наименование налогового органа для документов формата XML.
     *
     * @return       - наименование налог. орг.
     *
     */
    public String execute(){
        String res = "";
        final String GET_NAME_NO = "SELECT NAME FROM qref_nalorg WHERE CODE = ?";

        // Tries ИдПол, then ИФНСНА, then the third "_"-part of the file name.
        String kno = ((mns_parser.getParam("ИдПол")!= null) && (!mns_parser.getParam("ИдПол").equals("")))?mns_parser.getParam("ИдПол"):mns_parser.getParam("ИФНСНА");

        if ((kno == null) || (kno.equals(""))) {
            StringTokenizer token = new StringTokenizer(mns_parser.getFile().getName(), "_");
            token.nextToken();
            token.nextToken();
            kno = token.nextToken();
        }

        DBMS db = DBMS.getSystemDBMS();

        try {
            // The releaseConnection in the finally pairs with this lock on every path, SQL errors
            // included.
            db.lockConnection();

            try {

                PreparedStatement ps = db.prepareStatement(GET_NAME_NO);

                try {
                    ps.setString(1, kno);

                    ResultSet rs = ps.executeQuery();

                    try {

                        // Only the first row is used. If there is no row, the result stays empty.
                        if (rs.next()) {
                            res = rs.getString(1);
                        }
                    } finally {
                        rs.close();
                    }
                } finally {
                    ps.close();
                }
            } finally {
                db.releaseConnection();
            }
        } catch (SQLException e) {
            // A lookup error is reported to the caller instead of being returned as a field value.
            throw new IllegalStateException("Ошибка получения наименования налогового органа по коду " + kno, e);
        }

        return res;
    }
}
