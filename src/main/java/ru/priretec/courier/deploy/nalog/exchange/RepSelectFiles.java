/*
 * Shows a multi-select file chooser for report files, with filters built from a map of file-name
 * patterns to document-type settings. init stores the map and sets the starting directory, using
 * the working directory when the import path is empty. It also joins every key with "||" into one
 * mask and adds a combined filter to the inherited list. run opens the dialog and stores the
 * chosen files in flist. init must come before run, because selectFiles reads filemask and attrMap
 * and builds its own per-key filters instead of reading the inherited list.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.ui.AdvancedFileChooser;

import java.awt.Component;
import java.io.File;
import java.util.Map;

import javax.swing.JFileChooser;

import ru.priretec.courier.deploy.nalog.exchange.filter.ExtensionFileNameFilter;

public class RepSelectFiles extends SelectFiles {
    
    Map<String, DocTypeXMLCfg> attrMap;
    
    private static final String filetype_ = "Файлы отчетности";
    private String filemask;
    private String filetype;
    /**
     * When false, the combined report filter is neither offered nor preselected, but only in the
     * branch taken when the mask lacks "ДОХОД".
     */
    private boolean addFilter = true;
    
    RepSelectFiles(Component component) {
        super(component);
    }
    
    public void addReportsFilter(boolean value) {
        addFilter = value;
    }
    
    public void init(String importPath, Map<String, DocTypeXMLCfg> attrMap) {
        this.attrMap = attrMap;
        StringBuffer sb = new StringBuffer();
        baseDir = importPath.length()==0 ? new File(System.getProperty("user.dir")): new File(importPath);
        
        int length = attrMap.size();
        int index = 0;
        
        // index counts keys so the separator is skipped after the last one: keys A, B, C give
        // "A||B||C"; an empty map gives an empty mask.
        for (java.util.Iterator i = attrMap.keySet().iterator(); i.hasNext(); index++) {
            Object key = (String)i.next();
            sb.append((String)key);
            if (index != length-1)
                sb.append("||");
        }
        
        String mask = sb.toString();
        filemask = mask;
        filetype = filetype_;
        
        // A blank mask, as from an empty map, falls back to "^*.*$".
        ExtensionFileNameFilter filter = new ExtensionFileNameFilter(
                new String[] {(mask!=null && mask.trim().length()!=0 ? mask:"^*.*$")},
                (filetype_.trim().length() == 0? "Все файлы":filetype_));
        
        extensionFileNameFilterList.add(filter);
    }
    
    @Override
    public void run() {
        flist = selectFiles(parent);
    }
    
    private File[] selectFiles(Component parent) {
        
        AdvancedFileChooser fChooser = new AdvancedFileChooser(baseDir);
        fChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fChooser.setMultiSelectionEnabled(true);
        
        // A mask containing "ДОХОД" anywhere, from any key, switches to the second branch, where
        // the combined MNSRepFileFilter is never built.
        if (filemask.indexOf("ДОХОД")<0){
            MNSRepFileFilter rff = new MNSRepFileFilter(new String[] {filemask},filetype);
            if (addFilter)
                fChooser.addChoosableFileFilter(rff);
            
            for (String pattern : attrMap.keySet()) {
                
                DocTypeXMLCfg xmlCfg = attrMap.get(pattern);
                String docDescription = xmlCfg.getDocTypeDescription();
                
                // Descriptions longer than 100 characters are cut to their first 100 for the
                // filter label.
                if(docDescription.length() > 100)
                    docDescription = docDescription.substring(0, 100);
                
                ExtensionFileNameFilter extFileFilter = new ExtensionFileNameFilter(new String[] {pattern}, docDescription);
                fChooser.addChoosableFileFilter(extFileFilter);
            }
            
            // Turning off the accept-all filter leaves only the pattern-based filters in the list.
            fChooser.setAcceptAllFileFilterUsed(false);
            if (addFilter)
                fChooser.setFileFilter(rff);
        } else {
        	ExtensionFileNameFilter extFileFilter = null;
            for (String pattern : attrMap.keySet()) {
                DocTypeXMLCfg xmlCfg = attrMap.get(pattern);
                extFileFilter = new ExtensionFileNameFilter(new String[] {pattern}, xmlCfg.getDocTypeDescription());
                fChooser.addChoosableFileFilter(extFileFilter);
            }
            fChooser.setAcceptAllFileFilterUsed(false);
            // The current filter is whichever was added last in the map's iteration order, and it
            // stays null if the map is empty.
            fChooser.setFileFilter(extFileFilter);
        }
        
        int dialogResult = fChooser.showOpenDialog(parent);
        
        // Cancel and error both yield an empty array rather than null, so callers can iterate
        // flist without a null check.
        if (dialogResult == JFileChooser.CANCEL_OPTION || dialogResult == JFileChooser.ERROR_OPTION) {
            return new File[0];
        }
        
        return fChooser.getSelectedFiles();
    }
}
