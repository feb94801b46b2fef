/*
 * Lets the user pick one or more files in a chooser whose filters come from a map of file
 * extensions to document-type settings. init must be called before run, because selectFiles reads
 * both the map and the start directory. run stores the chosen files in flist, which is an empty
 * array when the user cancels or the chooser fails. Extensions whose document types share a
 * description are merged into one filter.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.ui.AdvancedFileChooser;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class PresentationSelectionFiles extends SelectFiles
{
  Map<String, DocTypeXMLCfg> attrMap;

  public PresentationSelectionFiles(Component parent)
  {
    super(parent);
  }

  public void init(String startPath,Map<String, DocTypeXMLCfg>  attrMap)
  {
    this.attrMap = attrMap;
    // An empty start path falls back to the working directory given by the user.dir property.
    baseDir = (startPath.length()==0)?new File(System.getProperty("user.dir")):new File(startPath);
  }

  public void run()
  {
    flist = selectFiles(parent);
  }

  /**
   * Builds one filter per distinct description, in the map's iteration order, then shows the open
   * dialog.
   */
  private File[] selectFiles(Component parent)
  {
    AdvancedFileChooser fChooser = new AdvancedFileChooser(baseDir);
    fChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fChooser.setMultiSelectionEnabled(true);
    // свой фильтр на каждое описание типа документа,
    // расширения с одинаковым описанием объединяются в один фильтр
    for (String ext : attrMap.keySet())
    {
      DocTypeXMLCfg cfgItem = attrMap.get(ext);
      String description = cfgItem.getDocTypeDescription();
      // Descriptions are cut to 100 characters before matching. For example, "xml" and "txt" both
      // described "Отчет" end up in a single "Отчет" filter accepting both.
      if (description.length() > 100)
        description = description.substring(0,100);

      MNSRepFileFilter ffilter = new MNSRepFileFilter(new String[] {ext},description);
      // A filter already added with the same description, ignoring case, is replaced by a new one
      // that adds this extension to its list.
      MNSRepFileFilter choosableFilter = getDuplicateFileFilter(description,fChooser.getChoosableFileFilters());
      if (choosableFilter != null)
      {
        ArrayList<String> extenssions = getList(choosableFilter.getExtensions());
        extenssions.add(ext);
        ffilter = new MNSRepFileFilter(getArray(extenssions),description);
        fChooser.removeChoosableFileFilter(choosableFilter);
        fChooser.addChoosableFileFilter(ffilter);
      }
      else
        fChooser.addChoosableFileFilter(ffilter);
    }
    // show the dialog
    int retval = fChooser.showOpenDialog(parent);
    // Any result other than cancel or error, that is approval, returns the chooser's selected
    // files.
    return (retval == JFileChooser.CANCEL_OPTION || retval == JFileChooser.ERROR_OPTION) ? new File[0] : fChooser.getSelectedFiles();
  }

  private MNSRepFileFilter getDuplicateFileFilter(String description, FileFilter[] ffilters)
  {
    for (FileFilter ff :ffilters)
    {
      if (ff.getDescription().equalsIgnoreCase(description))
        return (MNSRepFileFilter) ff;
    }
      return null;
  }

  private ArrayList<String> getList(String[] exts)
  {
    ArrayList<String> result = new ArrayList<String>(1);
    for (String e:exts)
      result.add(e);
    return result;
  }

  private String[] getArray(ArrayList<String> exts)
  {
    String[] result = new String[exts.size()];
    exts.toArray(result);
    return result;
  }
}
