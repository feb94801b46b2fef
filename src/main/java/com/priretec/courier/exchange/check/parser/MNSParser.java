/*
 * Loads an MNS document file into memory and parses it in two stages, headers first and then the
 * flat document body. After that, callers read the resulting `MNSDocument` and its payers. `parse`
 * must succeed before `getDocPayersSize` or `getMNSDocument` are used, because `mnsdoc` is only
 * assigned there. The class can also start an external program through `runReport`, and `main`
 * shows the whole sequence: parse, dump every payer's form fields, then launch a viewer.
 */
package com.priretec.courier.exchange.check.parser;

import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.mns.db.MNSTaxDeclaration;
import com.priretec.mns.doc.MNSDocument;
import com.priretec.mns.doc.MNSPayer;
import com.priretec.util.StreamPump;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MNSParser {
    private String       filename;
    /**
     * Set only through `setFile`. `parse` ignores it and reads from `filename`.
     */
    private File file;
    private MNSDocument mnsdoc;

    public MNSParser( String filename_ ) {
        filename = filename_;
    }

    public boolean parse() throws Exception{
        // The whole file is copied into a byte array, so memory use grows with the file size. The
        // input stream is closed even if the copy fails.
        BufferedInputStream fis = new BufferedInputStream(new FileInputStream(new File(filename)));

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            StreamPump.pumpStreams( fis, os );
        }
        finally {
            fis.close();
        }
        byte[] bt = os.toByteArray();

        mnsdoc = new MNSDocument( filename, bt );

        // The body is parsed only after the headers succeed. Either failure throws a plain
        // `Exception` carrying the document's own error message, so `parse` never returns `false`.
        if ( !mnsdoc.parseHeaders() )
            throw new Exception(mnsdoc.getErrorMsg());

        if ( !mnsdoc.parseFlatDoc() )
            throw new Exception( mnsdoc.getErrorMsg());
        
        return true;
    }

    public int getDocPayersSize (){
        return mnsdoc.getPayers().size();
    }

    public MNSDocument getMNSDocument (){
        return mnsdoc;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
    
    public String getFileName(){
        return filename;
    }

    /**
     * Запуск внешнего приложения
     * @param bat_file шаблон командной строки
     * @param param аргументы для подстановки в шаблон
     * @throws com.priretec.courier.proc.check.ECheckFailed
     */
    public void runReport(String bat_file, Object[] param) throws ECheckFailed {
        try {
            // `MessageFormat` replaces `{0}`, `{1}` and so on with the matching entries of
            // `param`. For example, the template `viewer.exe {0} {1}` with the arguments `a.txt`
            // and `1` becomes `viewer.exe a.txt 1`.
            String cmd = MessageFormat.format(bat_file, param);
            // `exec(String)` splits the command on whitespace, so a substituted argument that
            // contains spaces becomes several arguments. The process is started without waiting
            // for it to finish.
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            // The I/O failure is rethrown as `ECheckFailed`, keeping the original exception as its
            // cause.
            throw (ECheckFailed) new ECheckFailed(e.getMessage()).initCause(e);
        }
    }

    /**
     * The array form passes each element as one argument, with no template and no splitting on
     * spaces.
     */
    public void runReport(String[] cmd) throws ECheckFailed {
        try {
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            throw (ECheckFailed) new ECheckFailed(e.getMessage()).initCause(e);
        }
    }

    public static void main(String[] args) {
        MNSParser mns_parser = new MNSParser("C:\\--MODEL\\Nalog\\Client\\Import\\O0610403.112");
        try {
            if( mns_parser.parse() ) System.out.println("true");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        int count_payers = mns_parser.getDocPayersSize();
        for (int payer_id = 0; payer_id<count_payers;payer_id++){
            MNSPayer current_payer = mns_parser.getMNSDocument().getPayers().get(payer_id);
            System.out.println("++++++++++++++++++++++++++++");
            System.out.println("getDocId=" + current_payer.getDocId());
            int form_count = current_payer.getFormHeaders().size();
            for (int form_id = 0; form_id < form_count; form_id++) {
                // Form numbers passed to `getFormInfo` are 1-based, hence `form_id + 1`.
                Map payersform = current_payer.getFormInfo(new MNSTaxDeclaration(), form_id + 1);
                Set keySet = payersform.keySet();
                for (Iterator it = keySet.iterator(); it.hasNext();) {
                    String name = (String) it.next();
                    System.out.println(name+"="+payersform.get(name));
                }
            }
        }

        String patch_bat = "C:\\--MODEL\\Nalog\\Client\\Exe\\MNSBSView\\MNSBSView.exe {0} {1} {2} {3}";
        try {

            mns_parser.runReport("C:\\--MODEL\\Nalog\\Client\\Exe\\MNSBSView\\MNSBSView.exe {0} {1} {2} {3}",new String[]{"C:\\--MODEL\\Nalog\\Client\\Import\\O0610403.112","1151072.3.00001.mnx","1","1"});
        } catch (ECheckFailed eCheckFailed) {
            eCheckFailed.printStackTrace();
        }
    }
}
