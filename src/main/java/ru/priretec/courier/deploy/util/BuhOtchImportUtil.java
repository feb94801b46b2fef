/*
 * Turns the files listed by a BuhOtchXMLUtil read from an imported accounting-report file into
 * enclosure documents linked to the imported Doc. execute() resolves each listed name inside
 * importPath, reports found and missing files, and can let the user pick missing ones. attach()
 * instead asks the user to pick a file for each listed name and then reports rejected names. Both
 * paths fill processedFiles, which createAttaches turns into DECLENCLOSURE documents carrying the
 * parent's PACKET_ID. The lists and importPath are shared mutable state, and the file choosers
 * change importPath as they go.
 */
package ru.priretec.courier.deploy.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.UITools;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.filter.AZFileFilter;
import ru.priretec.courier.deploy.nalog.exchange.filter.BuhFileFilter;
import ru.priretec.courier.deploy.nalog.exchange.filter.PZFileFilter;
import ru.priretec.courier.deploy.nalog.exchange.filter.SHFileFilter;

public class BuhOtchImportUtil
  {
  public static final String ATTACH_TYPE = "MNSприложение";
  public static final String ACCEPTED_DOC_LIST_MESSAGE = "Прикреплены документы:";
  public static final String NOT_FOUND_DOC_LIST_MESSAGE1 = "Не найден(ы) документ(ы):";
  public static final String NOT_FOUND_DOC_LIST_MESSAGE2 = "Выполнить поиск документа вручную?";
  public static final int WIDTH = 500;
  public static final int HEIGHT = 200;
  public static final String IMPORT_RESULT_TITLE = "Результат импорта";
  public static final String ADD_ATTACHES_RESULT_TITLE = "Ошибка при добавлении приложения";
  /**
   * These masks are matched against lower-cased names. For example, "no_buhpz_1.pdf" fits the PZ
   * mask, while "no_buhaz_1.rtf" fits none, because AZ allows only tif, pdf and jpg.
   */
  public static final String PZ_FILE_MASK = "^no_buhpz.*\\.(rtf|doc|xls|tif|pdf|jpg)$";
  public static final String AZ_FILE_MASK = "^no_buhaz.*\\.(tif|pdf|jpg)$";
  public static final String ZSHP_FILE_MASK =  "^no_buhzshp.*\\.(tif|pdf|jpg)$";

  /**
   * Directory in which listed names are resolved and where the choosers open. The pickers
   * overwrite it with the last chosen file's path.
   */
  public String importPath;
  public File importBOFile;
  public BuhOtchXMLUtil buhOtchXMLUtil;
  public Doc createdDoc;
  /**
   * Names that could not be resolved, or that the user picked but that match no listed name.
   */
  public List<String> notFoundFiles = new ArrayList<String>(1);
  /**
   * Files that createAttaches will attach; the pickers never add a duplicate.
   */
  public List<File> processedFiles = new ArrayList<File> (1);
  /**
   * Listed names collected by attach(); their count also bounds the number of picker rounds.
   */
  public List<String> filesForAttach = new ArrayList<String>(1);
  public List<String> missingFilesList = new ArrayList<String>(1);

  /**
   * Импорт прилжений к декларациям по бух. отчетности
   * @param importPath путь импорта, он же путь каталога с импортными данными
   * @param importBOFile импортированый файл по бух. отчетности
   * @param doc импортированный документ, к которому привязываем приложения
   */
  public BuhOtchImportUtil(String importPath, File importBOFile, Doc doc)
    {
    this.importPath = importPath;
    this.importBOFile = importBOFile;
    this.createdDoc = doc;
    buhOtchXMLUtil = new BuhOtchXMLUtil(importBOFile);

    }
    /**
    * получить идентификатор файла бух. отчетности
    */
  public String getBOFileID()
    {
      // The ID is the last underscore-separated part of the name before its first dot. For
      // example, "NO_BUHOTCH_7701_123.xml" gives "NO_BUHOTCH_7701_123" and then "123".
      String importFileWithoutExtension = importBOFile.getName().split("\\.")[0];
      String[] importFileWithoutExtensionParts = importFileWithoutExtension.split("_");
      return importFileWithoutExtensionParts[importFileWithoutExtensionParts.length-1];
    }

    public void execute()
      {
      // This path ends without an error summary; prepareFileLists has already shown its own
      // dialog.
      prepareFileLists();
      createAttaches();
      }

    public void attach()
    {
    // The order matters: the picker checks choices against filesForAttach, so the names must be
    // collected first.
    getFileNameListForAttach();
    fullFillFileListForAttach();
    createAttaches();
    showMessageIfError();
    }

  //формируем список документов
  public void prepareFileLists()
    {
    for (File fileFromBOXmlFile : getFileListForAttachForImportedDoc())
      {
      File file = null;
      // Names containing a dot come back as-is; names without one are looked up in the directory.
      // The second call repeats that lookup and uses the first match.
      if (!getFileByNameWithoutExtensionWithCheck(fileFromBOXmlFile).isEmpty())
        {
        file = getFileByNameWithoutExtensionWithCheck(fileFromBOXmlFile).get(0);

       if (file.exists() && file.canRead())
         {
         processedFiles.add(file);
         }
       else
         {
         notFoundFiles.add(file.getName());
         }
        }
      else
        {
        notFoundFiles.add(fileFromBOXmlFile.getName());
        }

      }

    // Found and missing files give a yes/no dialog, where yes opens the manual chooser. Only found
    // files give an information dialog. Only missing files give a yes/no dialog. An empty list
    // shows nothing.
    if (!processedFiles.isEmpty())
      {
      if (!notFoundFiles.isEmpty())
         {
           if (showYesNo(publishMessage(), IMPORT_RESULT_TITLE))
              {
              fullfillList();
              }
         }
     else
         {
         showYes(publishMessage(), IMPORT_RESULT_TITLE);
         }
      }
    else
      {
     if (!notFoundFiles.isEmpty())
        {
         if (showYesNo(publishMessage(), IMPORT_RESULT_TITLE))
             fullfillList();
        }
      }
    }

  // процедура создания приложений
  public void createAttaches()
    {
    // Each failure is logged and skipped, so the remaining files are still attached.
    for (File file : processedFiles)
      {
      try
        {
        createAttachedDoc(file);
        }
      catch (Exception e)
        {
        Log.error("При создании документа-приложение бухгалтерской отчетности произошла ошибка:", e);
        }
      }
    }

  //полный список файлов бух отчетности
  public List<File> getFileListForAttachForImportedDoc()
    {
    List<File> result = new ArrayList<File>(1);
    for (String file : buhOtchXMLUtil.getFullFileList())
      {
      // Names are resolved with importPath as their parent directory.
      result.add(new File(importPath, file));
      }
    return result;
    }

  //полный список файлов бух отчетности
  public void getFileNameListForAttach()
    {
    for (String fileName : buhOtchXMLUtil.getFullFileList())
      {
      filesForAttach.add(fileName);
      }
    }

  // создание документа-приложения
  public void createAttachedDoc(File fileForAttach) throws Exception
    {
    // The enclosure for the current organization is saved, given the parent's destinations, and
    // saved again. It is then linked to the parent, and the parent is saved last.
    Doc resultDoc = CommonUtils.createDoc("DECLENCLOSURE", Session.getSession().getCurrentOrg(), false);
    DocAttach docAttach = MNSUtils.getDocAttach("MNSприложение", true);
    docAttach.setDataFile(fileForAttach);
    docAttach.setRemoveSource(false);
    docAttach.getData().setTextParam(AttachParams.FileName, fileForAttach.getName());
    // Copies the parent's packet ID so that the enclosure travels in the same exchange packet.
    docAttach.getData().setTextParam("PACKET_ID", getEchangeIDFromCreatedDoc());
    resultDoc.setOrg(Session.getSession().getCurrentOrg());
    resultDoc.getContent().getAttaches().addAttach(docAttach);
    DocumentFactory.getInstance().saveDocument(resultDoc);
    setDestination(createdDoc, resultDoc);
    DocumentFactory.getInstance().saveDocument(resultDoc);
    CommonUtils.createLink(createdDoc, resultDoc);
    resultDoc.setName("приложение");
    DocumentFactory.getInstance().saveDocument(createdDoc);
    }

  public String getEchangeIDFromCreatedDoc()
    {
    // Requires createdDoc to have at least one attachment carrying PACKET_ID; otherwise this
    // throws, and createAttaches logs the error and moves on.
    return ((DocAttach) createdDoc.getContent().getAttachList().get(0)).getData().getParam("PACKET_ID").toString();
    }

  public String publishMessage()
    {
    // Example: found "a.pdf" and missing "b" give the accepted header, "a.pdf", the not-found
    // header, "b", and then the question about a manual search.
    StringBuilder msg = new StringBuilder();
    if (!processedFiles.isEmpty())
      {
      msg.append(ACCEPTED_DOC_LIST_MESSAGE).append("\n");
      for (File file : processedFiles)
        {
        msg.append(file.getName()).append("\n");
        }
      }
    if (!notFoundFiles.isEmpty())
      {
      msg.append(NOT_FOUND_DOC_LIST_MESSAGE1).append("\n");
      for (String file : notFoundFiles)
        {
        msg.append(file).append("\n");
        }
      msg.append(NOT_FOUND_DOC_LIST_MESSAGE2);

      }
    return msg.toString();
    }

    public void showMessageIfError()
      {
        StringBuilder msg = new StringBuilder();
        // Lists only the rejected names; if there are none, no dialog appears.
        if (!notFoundFiles.isEmpty())
           {
           msg.append("Следующие файлы не были импортированы, т.к. их имена \n").append("не совпадают с именами перечисленными в головном файле:").append("\n");
           for (String fileName : notFoundFiles)
            {
            msg.append(fileName).append("\n");
            }
           showYes(msg.toString(), "Ошибка при добавлении приложения");
           }
      }

  public boolean showYesNo(String msg, String title)
    {
    Object[] options =
        {"Да", "Нет"};
    JTextArea jTextArea = new JTextArea(msg);
    jTextArea.setEditable(false);
    JScrollPane jScrollPane = new JScrollPane(jTextArea);
    jScrollPane.setPreferredSize(new Dimension(WIDTH, HEIGHT));
    // "Да" sits at index 0, which equals YES_OPTION. The method returns true only when it is
    // clicked; closing the dialog returns false.
    return JOptionPane.showOptionDialog(UITools.getActiveWindow(), jScrollPane, title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null,
            options, options[0]) == JOptionPane.YES_OPTION;
    }

    public boolean showYes(String msg, String title)
      {
      Object[] options =
                  {"ОК"};
              JTextArea jTextArea = new JTextArea(msg);
              jTextArea.setEditable(false);
              JScrollPane jScrollPane = new JScrollPane(jTextArea);
              jScrollPane.setPreferredSize(new Dimension(WIDTH, HEIGHT));
       JOptionPane.showOptionDialog(UITools.getActiveWindow(), jScrollPane, title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null,
                    options, options[0]);
        // Always false; the callers ignore the result.
        return false;
      }

  public void fullfillList()
    {
      File choosenFile;
      int manualAdded = 0;
    do
      {
      choosenFile = null;
      // The loop lasts until as many new readable files have been added as there are missing
      // names. Duplicates and unreadable picks do not count, and a cancel asks whether to stop.
      if (manualAdded < notFoundFiles.size())
        {
          choosenFile = showFileChooser();
          if (null != choosenFile)
            {
            // The next chooser opens where the last file was picked, because a non-directory path
            // makes JFileChooser use its parent.
            if (!choosenFile.getAbsolutePath().equalsIgnoreCase(importPath))
              importPath = choosenFile.getAbsolutePath();
            if (choosenFile.exists() && choosenFile.canRead())
              {
                if (!processedFiles.contains(choosenFile))
                  {
                  processedFiles.add(choosenFile);
                  manualAdded++;
                  }
              }
            }
          else
            {
             if (JOptionPane.showConfirmDialog(UITools.getActiveWindow(), "Прекратить импорт приложений?", "Сообщение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
               {
               JOptionPane.showMessageDialog(UITools.getActiveWindow(), "Импорт приложений прекращен.", "Сообщение", JOptionPane.PLAIN_MESSAGE);
               return;
               }
            }
        }
      }
    while (manualAdded < notFoundFiles.size());
    }

    //процедура полного формирования списка файлов
    public void fullFillFileListForAttach()
      {
        File choosenFile;
        int manualAdded = 0;
      // With three listed names the user gets exactly three picks; a rejected pick, or a cancel
      // that is not confirmed, still uses one up.
      do
        {
        choosenFile = null;
        if (manualAdded < filesForAttach.size())
          {
            choosenFile = showFileChooserForAttach();
            if (null != choosenFile)
              {
              if (!choosenFile.getAbsolutePath().equalsIgnoreCase(importPath))
                importPath = choosenFile.getAbsolutePath();
              if (choosenFile.exists() && choosenFile.canRead())
                {
                  // The name, or for a name listed without extension its part before the first
                  // dot, must equal a listed name, case included. Rejected names are collected for
                  // showMessageIfError.
                  if (filesForAttach.contains(choosenFile.getName()) || filesForAttach.contains(choosenFile.getName().replaceFirst("\\..*", "")))
                    {
                    // A file picked twice is kept once.
                    if (!processedFiles.contains(choosenFile))
                      processedFiles.add(choosenFile);
                    }
                  else
                    {
                    notFoundFiles.add(choosenFile.getName());
                    }
                }
              }
            else
              {
               if (JOptionPane.showConfirmDialog(UITools.getActiveWindow(), "Прервать добавление приложений?", "Сообщение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                 {
                 JOptionPane.showMessageDialog(UITools.getActiveWindow(), "Добавление приложений прекращено.", "Сообщение", JOptionPane.PLAIN_MESSAGE);
                 return;
                 }
              }
            // каждая попытка выбора засчитывается
            manualAdded++;
          }
        }
      while (manualAdded < filesForAttach.size());
      }


  public File showFileChooser()
    {
    JFileChooser chooser = new JFileChooser();
    chooser.setAcceptAllFileFilterUsed(true);
    chooser.setMultiSelectionEnabled(false);
    chooser.setCurrentDirectory(new File(importPath));
    chooser.setFileFilter (new BuhFileFilter());

    // Cancel yields null, which both loops treat as a request to stop.
    if (chooser.showOpenDialog(UITools.getActiveWindow()) == JFileChooser.CANCEL_OPTION)
      {
      return null;
      }
    return chooser.getSelectedFile();
    }

  public File showFileChooserForAttach()
    {
    JFileChooser chooser = new JFileChooser();
    chooser.setAcceptAllFileFilterUsed(true);
    chooser.setMultiSelectionEnabled(false);
    chooser.setCurrentDirectory(new File(importPath));
    // All three filters can be chosen, and the all-files filter stays available as well.
    chooser.addChoosableFileFilter (new PZFileFilter());
    chooser.addChoosableFileFilter (new AZFileFilter());
    chooser.addChoosableFileFilter (new SHFileFilter());
    if (chooser.showOpenDialog(UITools.getActiveWindow()) == JFileChooser.CANCEL_OPTION)
      {
      return null;
      }
    return chooser.getSelectedFile();
    }
  /**
   * проставляет получателей дочернего документа
   * на основе получателей родительского документа
   *
   * @param parentDoc родительский документ
   * @param doc       дочерний документ
   */
  public void setDestination(Doc parentDoc, Doc doc)
    {
    try
      {
      // The parent's destinations are copied when it has any. Otherwise defaults apply only for
      // the main organization, and else none are set. Errors are only logged, so the enclosure is
      // saved anyway.
      List<DocDestination> dest = MNSUtils.getDestination(parentDoc);
      if (!dest.isEmpty())
        {
        Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDestinations(doc, dest);
        }
      else if(ExchangeUtil.isMainOrg() )
        {
        Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDefaultDestinations(doc);
        }
      }
    catch (Exception e)
      {
      Log.error("Ошибка назначения адресатов", e);
      }
    }

  public List<File> getFileByNameWithoutExtensionWithCheck(File file)
    {
    List<File> result = new ArrayList<File>(1);
    // A name with a dot returns a one-item list without an existence check. A name without one
    // returns its directory matches, or an empty list.
    if (file.getName().indexOf(".") == -1)
      {
      if (!getFileListByNameWithOutExtension(file).isEmpty())
      result = getFileListByNameWithOutExtension(file);
      }
    else
      {
      result.add(file);
      }
    return result;
    }

  public List<File> getFileListByNameWithOutExtension(File file)
    {
     List<File> result = new ArrayList<File>();
     // The directory is importPath; if it is not a directory, nothing matches.
     File dir = file.getParentFile();
      if (dir.isDirectory())
        {
          String[] filesFromDir = dir.list();
          for (int i = 0; i < filesFromDir.length; i++)
            {
            // The match ignores case and needs the dot after the name. For example, "NO_BUHPZ_1"
            // matches "no_buhpz_1.PDF" but not "no_buhpz_10.pdf", and the full name must also fit
            // one of the three masks.
            if (filesFromDir[i].toLowerCase().startsWith(file.getName().toLowerCase() + ".") && ((filesFromDir[i].toLowerCase()).matches(PZ_FILE_MASK) || (filesFromDir[i].toLowerCase()).matches(AZ_FILE_MASK) || (filesFromDir[i].toLowerCase()).matches(ZSHP_FILE_MASK)))
              {
              result.add(new File(dir, filesFromDir[i]));
              }
            }
        }
        return result;
     }
  }
