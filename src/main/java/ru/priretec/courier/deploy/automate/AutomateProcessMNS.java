/*
 * Runs an unattended document cycle made of signing, moving to outgoing, encrypting, exchanging,
 * moving sent documents, decrypting and processing incoming documents, with each stage switched on
 * or off by a flag. initialize must run before execute, because execute depends on the config file
 * name and flags that initialize sets. execute loads a ProcessConfig and runs the enabled stages
 * in a fixed order. All stages share one progress indicator and one process listener, which
 * forward titles, counts and errors to the ExecutionContext. The config's exchange list supplies
 * both the local organizations used for encryption, decryption and processing and the exchange
 * stints used for network exchange.
 */
package ru.priretec.courier.deploy.automate;

import com.priretec.courier.action.multiaction.DecryptTask;
import com.priretec.courier.action.multiaction.EncryptTask;
import com.priretec.courier.action.multiaction.IDecryptProcessListener;
import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.action.multiaction.MoveDocsToSentFolderTask;
import com.priretec.courier.action.multiaction.communic.ExchangeStint;
import com.priretec.courier.action.multiaction.communic.ExchangeTask;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.process.MoveDoc;
import com.priretec.courier.process.ProcessResult;
import com.priretec.crypto.jca.ext.IPasswordRecovery;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.waitpls.IAdvancedProgressIndicator;
import com.priretec.util.EDBException;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.priretec.core.Log;
import ru.priretec.courier.auto.common.Procedure;
import ru.priretec.courier.auto.common.ProcedureInitializationException;
import ru.priretec.courier.auto.common.config.ExchangeConfig;
import ru.priretec.courier.auto.common.config.MoveConfig;
import ru.priretec.courier.auto.common.config.ProcessConfig;
import ru.priretec.courier.auto.common.config.SignConfig;
import ru.priretec.courier.auto.server.ExecutionContext;
import ru.priretec.courier.command.ProcessIncomingCommand;
import ru.priretec.courier.command.SignDocsTask;
import ru.priretec.courier.core.Courier;

/**
 * Задача подписи, шифровки, отправки, приема, расшифровки, обработки
 * в автоматическом режиме.
 *
 */
public class AutomateProcessMNS implements Procedure {
    /**
     * Имя файла конфигурации
     */
    private String configFileName;

    /**
     * Подписывать документы
     */
    private boolean isSign;

    /**
     * Перемещать документы на отправку
     */
    private boolean isMoveToSend;

    /**
     * Шифровать документы
     */
    private boolean isCrypt;

    /**
     * Отправлять документы
     */
    private boolean isSend;

    /**
     * Принимать документы
     */
    private boolean isRecive;

    /**
     * Расшифровывать принятые документы
     */
    private boolean isDecrypt;

    /**
     * Обрабатывать принятые документы
     */
    private boolean isProcess;

    /**
     * Инициализация процедуры.
     *
     * @param args - настроечные параметры
     */
    public void initialize(Map<String, String> args)
            throws ProcedureInitializationException {
        // No default is applied; if the key is absent the file name stays null and new File in
        // execute throws NullPointerException.
        configFileName = args.get("config");
        // Every flag key must be present, because a null from get makes equalsIgnoreCase throw.
        // Case is ignored, so "TRUE" gives true, while any other value, such as "yes", gives
        // false.
        isSign = args.get("isSign").equalsIgnoreCase("true");
        isMoveToSend = args.get("isMoveToSend").equalsIgnoreCase("true");
        isCrypt = args.get("isCrypt").equalsIgnoreCase("true");
        isSend = args.get("isSend").equalsIgnoreCase("true");
        isRecive = args.get("isRecive").equalsIgnoreCase("true");
        isDecrypt = args.get("isDecrypt").equalsIgnoreCase("true");
        isProcess = args.get("isProcess").equalsIgnoreCase("true");
    }

    /**
     * Выполнение процедуры.
     */
    public Object execute(ExecutionContext context, Object[] userArgs) throws Exception {
        // The config file is read on each call, so changes to it take effect on the next run
        // without calling initialize again.
        ProcessConfig configObj = ProcessConfig.getInstance(new File(configFileName));
        Log.info("Подготовка к обработке документов...");
        // One listener instance is shared by every stage, so all errors reach the same
        // ExecutionContext. Decryption also gets a separate subclass instance for its file-level
        // callbacks.
        ProcessListener processListener = new ProcessListener(context);
        ProgressIndicator pi = new ProgressIndicator(context);
        DecryptProcessListener decryptProcessListener = new DecryptProcessListener(context);
        // Signing runs first so that signed documents are in place before they are moved or
        // encrypted. Errors are caught inside signDocs for each config entry and do not stop later
        // stages.
        if (isSign) {
            pi.setProcessedTitle("Подпись документов...");
            signDocs(configObj, processListener, pi);
        }
        if (isMoveToSend) {
            moveDocs(configObj, processListener, pi);
            pi.setProcessedTitle("Перемещение документов на отправку");
        }
        Log.info("Получение списка локальных организаций...");
        // This list keeps one entry per exchange config entry, so the encrypt, decrypt and process
        // stages all work on the same organizations. A lookup failure here propagates and ends
        // execute.
        List<LocalOrg> localOrgList = getLocalOrgList(configObj.getExchangeList().iterator());
        if (isCrypt) {
            pi.setProcessedTitle("Шифрование документов...");
            EncryptTask task = new EncryptTask();
            task.setIndicator(pi);
            task.addProcessListener(processListener);
            task.makeOutput(localOrgList);
        }
        Log.info("Получение списка вариантов обмена...");
        // A fresh iterator is taken because getLocalOrgList has already used up its own. Entries
        // whose network access cannot be found are left out of this list.
        List<ExchangeStint> stintList = getStintList(configObj.getExchangeList().iterator());
        pi.setProcessedTitle("Обмен документами...");
        for (ExchangeStint stint : stintList) {
            // Сразу определяем режим отправки/приема данных
            stint.setDoSend(isSend);
            // Every stint gets the same send and receive flags from initialize, so per-entry
            // direction settings, if any, are overwritten here.
            stint.setDoReceive(isRecive);
            // When both isSend and isRecive are false, every stint is skipped and no ExchangeTask
            // is created.
            if (!(stint.isDoSend() || stint.isDoReceive())) {
                continue;
            }
            ExchangeTask exchangeTask = new ExchangeTask(stint);
            exchangeTask.setIndicator(pi);
            exchangeTask.addProcessListener(processListener);
            // Stints run one after another on this thread, in config order.
            exchangeTask.run();
        }
        // Moving to the sent folder depends only on isSend. It runs even when no stint was built,
        // because the exchange loop does not report success back here.
        if (isSend) {
            pi.setProcessedTitle("Перенос документов в папку \"Отправленные\"...");
            MoveDocsToSentFolderTask docsToSentFolderTask = new MoveDocsToSentFolderTask();
            docsToSentFolderTask.setIndicator(pi);
            docsToSentFolderTask.addProcessListener(processListener);
            docsToSentFolderTask.run();
        }
        if (isDecrypt) {
            pi.setProcessedTitle("Расшифровывание документов...");
            DecryptTask decryptTask = new DecryptTask();
            decryptTask.addDecryptProcessListener(decryptProcessListener);
            decryptTask.setIndicator(pi);
            decryptTask.addProcessListener(processListener);
            decryptTask.run(localOrgList);
        }
        // Processing gets the same local organization list that decryption used, so it covers the
        // organizations whose packets were just decrypted.
        if (isProcess) {
            pi.setProcessedTitle("Обработка принятых документов...");
            ProcessIncomingCommand command = new ProcessIncomingCommand();
            command.setLocalOrgs(localOrgList);
            command.setProgressIndicator(pi);
            command.setProcessListener(processListener);
            command.execute();
        }
        // The string is returned whenever no exception escapes, even if individual stages reported
        // errors through the listener.
        return "Ok";
    }

    /**
     * Переместить документы из исходной папки в целевую, указанные в конфигурации.
     *
     * @param configObj       - объект конфигурации.
     * @param processListener - обработчик ошибок
     * @param pi              - индикатор прогресса
     */
    private void moveDocs(ProcessConfig configObj, ProcessListener processListener, ProgressIndicator pi) {
        Log.info("Получение списка перемещений для документов...");
        // Each move entry is handled on its own, and an exception in one entry is reported and
        // does not prevent the following entries.
        for (MoveConfig moveConfig1 : configObj.getMoveList()) {
            String source = moveConfig1.getSource();
            String dest = moveConfig1.getDest();
            try {
                pi.setProcessedTitle("Перемещение документов из папки '" + source + "' в '" +
                        dest + "'");
                // The destination folder is resolved before the source folder, so a bad
                // destination name fails the entry before any documents are read.
                MoveDoc command = new MoveDoc(Courier.getInstance().findFolderByName(dest), false);
                command.addProcessListener(processListener);
                Folder folderByName = Courier.getInstance().findFolderByName(source);
                DocIterator documentIterator =
                        Session.getCoreManager().getFolderManager().getDocumentIterator(folderByName);
                // MoveDoc walks the source folder's iterator and reports per-document problems
                // through processListener.
                command.execute(pi, documentIterator);
            } catch (Exception ex) {
                processListener.registerTaskError(
                        "Произошла ошибка при перемещении документов." +
                                "Возможно ошибка в конфигурации. ",
                        ex);
            }
        }
    }

    /**
     * Подписать документы в папках, указанных в конфигурации.
     *
     * @param configObj       - объект конфигурации.
     * @param processListener - обработчик ошибок
     * @param pi              - индикатор прогресса
     */
    private void signDocs(ProcessConfig configObj, ProcessListener processListener, ProgressIndicator pi) {
        Log.info("Получение настроек ЭЦП для подписи своих документов...");
        // Each sign entry names a key by public key reference, algorithm and provider, and names
        // the folder whose documents it signs.
        for (SignConfig signConfig1 : configObj.getSignList()) {
            String publicKeyRef = signConfig1.getPublicKeyRef();
            String algName = signConfig1.getAlgName();
            String provider = signConfig1.getProvider();
            String folder = signConfig1.getFolder();
            try {
                SignKey signKey = Session.getCoreManager().getSignManager()
                        .getSignKeyByPublicKey(
                                publicKeyRef,
                                algName,
                                provider);
                pi.setProcessedTitle(
                        "Подпись документов в папке '" + folder +
                                "' с использованием ключа '" + signKey + "'");
                // The folder's iterator is drained into a list because addSignToDocList takes a
                // list. Initial capacity 0 only sets the starting size, and the list grows as
                // documents are added.
                List<Doc> documentList = new ArrayList<>(0);
                Folder folderByName = Courier.getInstance().findFolderByName(folder);
                DocIterator documentIterator =
                        Session.getCoreManager().getFolderManager().getDocumentIterator(folderByName);
                while (documentIterator.hasNext()) {
                    documentList.add(documentIterator.next());
                }
                // The entry's key and store passwords are supplied through the IPasswordRecovery
                // callback, so signing never prompts a user.
                PasswordRecovery passwordRecovery = new PasswordRecovery(
                        signConfig1.getKeyPassword(),
                        signConfig1.getStorePassword());
                SignDocsTask signDocsTask = new SignDocsTask();
                signDocsTask.setSignKey(signKey);
                signDocsTask.setPasswordRecovery(passwordRecovery);
                signDocsTask.setIndicator(pi);
                signDocsTask.addProcessListener(processListener);
                signDocsTask.addSignToDocList(documentList);
            } catch (Exception ex) {
                processListener.registerTaskError(
                        "Произошла ошибка при подписи документов. " +
                                "Возможно ошибка в конфигурации. ",
                        ex);
            }
        }

    }

    /**
     * Scans the organization's network access list and returns the first entry whose name exactly
     * matches naName, with case counting. If none matches, it returns null, and callers must check
     * for that.
     */
    private NetworkAccess getNetworkAccessByName(
            LocalOrg localOrg,
            String naName
    )
            throws EDBException {
        List<NetworkAccess> nAcc = Session.getCoreManager()
                .getNetworkManager().getNetworkAccessListByOrg(localOrg);
        for (NetworkAccess networkAccess : nAcc) {
            if (networkAccess.getName().equals(naName)) {
                return networkAccess;
            }
        }
        return null;
    }

    /**
     * Получение списка вариантов обмена.
     *
     * @param exchangeIter - список из конфигурации.
     * @return - список вариантов обмена.
     * @throws Exception - ошибка получения списка.
     */
    private List<ExchangeStint> getStintList(Iterator<ExchangeConfig> exchangeIter) throws Exception {
        List<ExchangeStint> stintList = new ArrayList<>();
        while (exchangeIter.hasNext()) {
            ExchangeConfig ec = exchangeIter.next();
            LocalOrg localOrg = Session.getCoreManager().getOrgManager()
                    .getLocalOrgBySystemName(ec.getOrg());
            NetworkAccess na = getNetworkAccessByName(localOrg, ec.getMethod());
            if (na == null) {
                // A new Exception is passed only so that the log carries a stack trace. The entry
                // is skipped, so three config entries with one unknown method yield two stints.
                Log.error("Unknown network access method: " + ec.getMethod(), new Exception());
                continue;
            }
            ExchangeStint exchangeStint = new ExchangeStint(localOrg, na);
            // The password comes from the config entry and is attached to the stint before it goes
            // into the list.
            exchangeStint.setPassword(ec.getPassword());
            stintList.add(exchangeStint);
        }
        return stintList;
    }

    /**
     * Получение списка локальных организаций для обработки вх. документов.
     *
     * @param exchangeIter - список из конфигурации.
     * @return - список локальных организаций.
     * @throws Exception - ошибка получения списка.
     */
    private List<LocalOrg> getLocalOrgList(Iterator<ExchangeConfig> exchangeIter) throws Exception {
        List<LocalOrg> localOrgList = new ArrayList<>();
        while (exchangeIter.hasNext()) {
            ExchangeConfig ec = exchangeIter.next();
            // Organizations are looked up by system name. Duplicates are kept, so two exchange
            // entries for one organization put it in the list twice.
            LocalOrg localOrg = Session.getCoreManager().getOrgManager()
                    .getLocalOrgBySystemName(ec.getOrg());
            localOrgList.add(localOrg);
        }
        return localOrgList;
    }

    /**
     * Adapts the platform's progress interface to ExecutionContext. It has no window, and the run
     * cannot be cancelled through it.
     */
    class ProgressIndicator implements IAdvancedProgressIndicator {
        /**
         * size stays 0 until setSize is called, and it is sent as the total with every
         * setProgress.
         */
        int size;
        String info;
        private final ExecutionContext executionContext;

        public ProgressIndicator(ExecutionContext context) {
            executionContext = context;
        }

        @Override
        public Component getParentComponent() {
            // Returns no parent component, because the procedure runs without a UI.
            return null;
        }

        @Override
        public boolean isCancelled() {
            // Always returns false, and checkCancelled never throws, so tasks driven by this
            // indicator run to the end.
            return false;
        }

        @Override
        public void checkCancelled() throws EUserCancelled {
        }

        /**
         * Пока не используется
         *
         * @param action - действие при прерывании.
         */
        public void setCancelAction(Runnable action) {
        }

        /**
         * Устанавливает наименование обрабатываемого процесса.
         *
         * @param title - заголовок состояния окна.
         */
        public void setProcessedTitle(String title) {
            // The title also becomes the current info text, so later setProgress calls report it
            // until setProcessedInfo replaces it.
            info = title;
            executionContext.progress(title);
        }

        /**
         * Устанавливает краткое поясняющее описание обрабатываемого
         * процесса.
         *
         * @param _info - пояснение в окно.
         */
        @Override
        public void setProcessedInfo(String _info) {
            // The info text is only stored here. It reaches the ExecutionContext with the next
            // setProgress call.
            info = _info;
        }

        /**
         * Задание размера прогресса.
         *
         * @param _size - размер.
         */
        @Override
        public void setSize(int _size) {
            size = _size;
        }

        /**
         * Задание количества обработанных единиц прогресса.
         */
        @Override
        public void setProgress(int current) {
            // Reports the latest info with a count and total, for example setSize(10) then
            // setProgress(3) sends (info, 3, 10).
            executionContext.progress(info, current, size);
        }

    }

    /**
     * Turns task errors into progress messages prefixed with the error marker plus log entries, so
     * a failure on one document is recorded without stopping the procedure.
     */
    class ProcessListener implements IProcessListener {
        private ExecutionContext executionContext;

        public ProcessListener(ExecutionContext context) {
            executionContext = context;
        }

        /**
         * Фиксация внутренней ошибки процесса.
         * Ошибка может быть на отдельном документе, поэтому
         * процедура не должна встать из-за этого.
         *
         * @param result - результат обработки.
         */
        public void registerTaskError(ProcessResult result) {
            // The resume text goes both to the execution context and to the log, and the log entry
            // includes the failure cause.
            executionContext.progress("ОШИБКА: " + result.getResume());
            Log.error(result.getResume(), result.getFailCause());
        }

        /**
         * Фиксация внутренней ошибки процесса.
         * Ошибка может быть на отдельном документе, поэтому
         * процедура не должна встать из-за этого.
         * Данный метод записывает сообщение в журнал.
         *
         * @param message - сообщение для вывода.
         * @param ex      - исключительная ситуация, приведшая к ошибке.
         */
        public void registerTaskError(String message, Exception ex) {
            // The exception message is appended only when an exception was given. A null ex yields
            // a message-only line, which is still logged.
            if (ex != null) {
                executionContext.progress("ОШИБКА: " + message + ": " + ex.getMessage());
            } else {
                executionContext.progress("ОШИБКА: " + message);
            }
            Log.error(message, ex);
        }
    }

    /**
     * Receives file-level decryption callbacks. Error callbacks write to the log only and, unlike
     * registerTaskError, send nothing to the ExecutionContext.
     */
    class DecryptProcessListener extends ProcessListener implements IDecryptProcessListener {
        public DecryptProcessListener(ExecutionContext context) {
            super(context);
        }

        public void newDocFromFile(
                Org from,
                LocalOrg to,
                String fileName,
                Doc doc
        ) {
            // Logs the document type name for each document created from a decrypted file. A doc
            // with no type would make this throw.
            Log.info("Создание документа в папке \"Входящие\""
                    + doc.getType().getName());
        }

        /**
         * The start, finish and bad-document callbacks are deliberately left empty, so those
         * events are neither logged nor reported.
         */
        public void fileProcessStarted(
                Org from,
                LocalOrg to,
                File file
        ) {
        }

        public void fileProcessFinished(
                Org from,
                LocalOrg to,
                File file
        ) {
        }

        public void badDocFromFile(
                Org from, LocalOrg to, String fileName,
                Doc doc,
                List<Exception> causeErrors
        ) {
        }

        public void fileDecryptError(
                ExternalOrg from,
                LocalOrg to,
                File file,
                Exception ex
        ) {
            // The message names the packet file and includes the exception text. The exception is
            // also passed to the log for its stack trace.
            String msg = new StringBuffer(
                    "Ошибка расшифрования пакета ")
                    .append(file.getName()).append(": ").append(ex.toString())
                    .toString();
            Log.error(msg, ex);
        }

        public void fileProcessError(
                ExternalOrg from,
                LocalOrg to,
                File file,
                Exception ex
        ) {
            String msg = new StringBuffer(
                    "Ошибка импорта расшифрованного пакета ")
                    .append(file.getName()).append(": ").append(ex.toString())
                    .toString();
            Log.error(msg, ex);
        }

        public void directoryProcessError(
                ExternalOrg from,
                LocalOrg to,
                File dir,
                Exception ex
        ) {
            // Only the directory path goes into the message text, and the exception details are
            // left to the log call.
            String msg = new StringBuffer("Ошибка обработки каталога ")
                    .append(dir.getAbsolutePath())
                    .toString();
            Log.error(msg, ex);
        }
    }

    /**
     * Answers password requests during signing from the two passwords in the sign config entry,
     * without prompting.
     */
    class PasswordRecovery implements IPasswordRecovery {

        String keyPassword;
        String storePassword;

        PasswordRecovery(String keyPassword, String storePassword) {
            this.keyPassword = keyPassword;
            this.storePassword = storePassword;
        }

        public char[] getInitialPassword() {
            return "".toCharArray();
        }

        public char[] getPassword(String fromTitle) {
            char[] result;
            // Only a request whose title exactly equals this literal gets the store password, and
            // every other title gets the key password. A null title or a null chosen password
            // makes this throw NullPointerException.
            if (fromTitle.equals(" к хранилищу")) {
                result = storePassword.toCharArray();
            } else {
                result = keyPassword.toCharArray();
            }
            return result;
        }

    }

}
