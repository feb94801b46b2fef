/*
 * Registers the signer certificates found in MNS signatures as sign keys of an external
 * organisation, and builds sign blocks for those signatures. The constructor captures the exchange
 * agreement of the current session organisation, together with its sign algorithm and sign format.
 * checker walks each signature and extracts its certificates through a temporary file store. For
 * every certificate whose ID is not yet registered under that algorithm, it calls setSignBlock
 * once per signature and then addSignKeysToOrg. setSignBlock copies the certificates into the
 * AddressBook store and re-encodes each signer that has an embedded certificate as its own CMS
 * structure. It then creates sign block data from that structure while the format's legacySupport
 * flag is briefly switched on.
 */
package com.priretec.courier.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.format.legacy.format190R.MNSSign;
import com.priretec.courier.model.CommonUtils;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.util.AccessManager;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.StreamPump;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.ProviderException;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509Store;

import ru.priretec.core.Log;

public class CheckCertRegistered {

    /**
     * Defaults to an empty list, which is kept when the constructor receives null, so checker then
     * does nothing.
     */
    private List<MNSSign> mnsSignList = new ArrayList<MNSSign>(1);

    private static final String FILE_STORE = "File";
    private static final String SYSTEM_STORE = "System";
    private static final String INSPECTOR_SIGN_LEVEL = "Инспектор ФНС";
    private static final String storeName = "AddressBook";
    private static final String SIGN_ALG_141 = "GOST_3410_01_MNS_ASN";

    private ExchangeAgreement exchangeAgreement;
    private ExternalOrg extOrg;
    private SignAlgorithm sAlg;
    private SignFormat sFormat;

    static {
        // Installing the Bouncy Castle provider when the class loads makes the "BC" provider name
        // used in setSignBlock resolvable.
        Security.addProvider(new BouncyCastleProvider());
    }

    public CheckCertRegistered(List<MNSSign> mnsSignList, ExternalOrg extOrg) {
        if (mnsSignList != null) { this.mnsSignList = mnsSignList; }
        // The agreement, algorithm and format come from the organisation that is current at
        // construction time, not from extOrg, and are not refreshed later.
        this.exchangeAgreement = Session.getSession().getCurrentOrg().getExchangeAgreement();
        this.sAlg = exchangeAgreement.getSignAlgorithm();
        this.sFormat = exchangeAgreement.getSignFormat();
        this.extOrg = extOrg;
    }

    public void checker() throws Exception, IllegalAccessException {
        for (MNSSign mnsSign : mnsSignList) {
            List<MSCertificate> msCertList = getCertsListFromSign(new ByteArrayInputStream(mnsSign.getContent()));
            boolean signBlockSet = false;
            for (MSCertificate msCert : msCertList) {
                // A certificate already registered under the current agreement's algorithm is
                // skipped entirely; if every certificate of a signature is known, no sign block is
                // built for it.
                if (getCertRegistered(msCert.getID(), sAlg) != null) { continue; }

                // The flag makes setSignBlock run at most once per signature, even when several of
                // its certificates are new, and always before the first key registration for that
                // signature.
                if (!signBlockSet) {
                    setSignBlock(mnsSign, sAlg, sFormat);
                    signBlockSet = true;
                }

                addSignKeysToOrg(extOrg, msCert, INSPECTOR_SIGN_LEVEL);
            }
        }
    }

    private MSCertificateStore openCertificateStore()
    {
        // The store type comes from a security property and defaults to System when unset. The
        // match ignores case, so "file" opens a file store named AddressBook relative to the
        // working directory, and any other value raises ProviderException.
        String storeType = Security.getProperty("MSCAPI.CertKeyStore.Type");
        if (storeType == null)
            storeType = SYSTEM_STORE;
        MSCertificateStore msStore;

        if (storeType.equalsIgnoreCase(FILE_STORE))
        {
            msStore = MSCertificateStore.openFileStore(null, new File(storeName), false, false);
        }
        else if (storeType.equalsIgnoreCase(SYSTEM_STORE))
        {
            msStore = MSCertificateStore.openSystemStore(null, storeName);
        }
        else{
            throw new ProviderException("Неизвестный тип хранилища сертификатов: " + storeType);
        }

        return msStore;
    }

    /**
     * Извлечение сертификатов из подписи (p7s) через временный файл хранилища сертификатов
     *
     * @param cert (p7s)
     * @return List of Certificates
     * @throws IOException
     */
    private List<MSCertificate> getCertsListFromSign(ByteArrayInputStream cert) throws IOException {
        // The signature bytes are written to a temporary file because the certificate store is
        // opened from a file; deleteOnExit backs up the explicit delete at the end.
        File certFile = File.createTempFile("cert", null);
        certFile.deleteOnExit();

        List<MSCertificate> result = new ArrayList<MSCertificate>(1);
        try {

            OutputStream os = new FileOutputStream(certFile);
            try {
                // Copy failures are logged and rethrown as IOException; the output is flushed and
                // closed, and the input stream is closed, whether or not copying succeeded.
                StreamPump.pumpStreams(cert, os);
            } catch(Exception ex) {
                Log.error(ex.getMessage(), ex);
                throw new IOException(ex.getMessage(), ex);
            } finally {
                os.flush();
                os.close();
            }

        } finally {
            cert.close();
        }

        // читает файл хранилище сертификатов
        try {
            // The signature file is read as a file certificate store, and its certificate list is
            // copied into the result before the store is closed and the file removed.
            MSCertificateStore msStore = MSCertificateStore.openFileStore(null, certFile, false, false);
            try {
                // возвращает список сертификатов
                result.addAll(msStore.getCertificateList());
            } finally {
                msStore.close();
            }

        } finally{
            certFile.delete();
        }

        return result;
    }

    /**
     * Registers two keys for the certificate. For each key it reloads the organisation's key-level
     * list, appends the pair of key and named level unless an entry with an equal key and a
     * case-insensitively matching level name exists, and writes the whole list back. For a
     * LocalOrg, every user also gets both new keys appended to their own key list through
     * AccessManager.
     */
    protected void addSignKeysToOrg(Org org, MSCertificate msCert, String certSignKeyLevel) throws SQLException {
        SignLevel signLevel =
                Session.getCoreManager().getSignManager().getSignLevelByName(certSignKeyLevel);

        List<SignKey> orgSignKeyList = new ArrayList<SignKey>();
        List<SignKey> signKeyList = addSignKeyToDB(msCert, org);

        orgSignKeyList.addAll(signKeyList);

        // Добавляем "уровни ключей" организации
        for (SignKey signKey : signKeyList) {
            SignKeyLevel signKeyLevel = new SignKeyLevel(signKey, signLevel);
            List<SignKeyLevel> signKeyLevelList = Session.getCoreManager().getSignManager()
                    .getSignKeyLevelListByOrg(org);

            boolean addSignLevel = true;
            for (SignKeyLevel _signKeyLevel : signKeyLevelList) {
                if (_signKeyLevel.getKey().equals(signKey) &&
                        _signKeyLevel.getLevel().getName().equalsIgnoreCase(signLevel.getName())) {
                    addSignLevel = false;
                    break;
                }
            }
            if (addSignLevel) {
                signKeyLevelList.add(signKeyLevel);
            }
            Session.getCoreManager().getSignManager().setSignKeyLevelListForOrg(org, signKeyLevelList);
        }

        if (org instanceof LocalOrg) {
            // Устанавливаем ключи пользователям
            List<User> userList = Session.getCoreManager().getUserManager().getUserList();

            for (User user : userList) {
                List<SignKey> userKeys = Session.getCoreManager().getSignManager().getSignKeysByUser(user);
                userKeys.addAll(orgSignKeyList);

                AccessManager.setAccess(Session.getCoreManager().getDBMS(),
                        "SignKey", user, userKeys);
            }
        }
    }

    protected List<SignKey> addSignKeyToDB(MSCertificate msCert, Org org) throws SQLException {

        // The key name is the certificate's string form, and the public key reference is its ID,
        // the same value checker uses to test registration.
        String certName = msCert.toString();
        String certPublicKeyRef = msCert.getID();

        Date beginDate = msCert.getValidFromDate();
        Date endDate = msCert.getValidToDate();

        // Two keys are saved with the same reference and validity dates. One uses the fixed
        // algorithm named by SIGN_ALG_141 and a name prefixed with a dot (certificate "X" gives
        // ".X"). The other uses the algorithm of the organisation's own exchange agreement and the
        // plain name.
        List<SignKey> signKeyList = new ArrayList<SignKey>(1);

        // ключ для подписи 141 формата
        SignAlgorithm signAlg = Session.getSession()
                .getCurrentCoreManager().getSignManager().getSignAlgorithm(SIGN_ALG_141);

        signKeyList.add(saveSignKey(signAlg, new StringBuilder(".").append(certName).toString(),
                certPublicKeyRef, beginDate, endDate));

        // ключ для алгоритма из соглашения об обмене организации
        signAlg = org.getExchangeAgreement().getSignAlgorithm();

        signKeyList.add(saveSignKey(signAlg, certName,
                certPublicKeyRef, beginDate, endDate));

        return signKeyList;
    }

    protected SignKey getSignKey(String signKeyName, String publicKeyRef,
                                 SignAlgorithm signAlgorithm)
            throws SQLException {

        // An existing key for this reference and algorithm is reused with its stored name; only
        // when none exists is a new one built with the given name and an empty private key
        // reference.
        SignKey signKey = getCertRegistered(publicKeyRef, signAlgorithm);
        if (signKey == null) {
            signKey = new SignKey();
            signKey.setName(signKeyName);
            signKey.setPublicKeyRef(publicKeyRef);
            signKey.setPrivateKeyRef("");
            signKey.setAlgorithm(signAlgorithm);
        }
        return signKey;
    }


    /*
     * Распаковка сертификатов из p7s подписи в хранилище сертификатов "AddressBook".
     */
    private void setCertsFromP7SToSystemStore(MNSSign mnsSign) throws FileNotFoundException, IOException {
        // Null entries are skipped, and each certificate is committed as soon as it is added or
        // replaced; the finally block closes this store and then calls closeStores.
        List<MSCertificate> mSCertificates = getCertsListFromSign(new ByteArrayInputStream(mnsSign.getContent()));

        MSCertificateStore msStore = openCertificateStore();
        try {
            for (MSCertificate mSCertificate : mSCertificates) {
                if (mSCertificate != null) {
                    msStore.addOrReplaceCertificate(mSCertificate);
                    msStore.commit();
                }
            }
        } finally {
            msStore.close();
            MSCertificateStore.closeStores();
        }
    }

    /**
     * Only fields declared on the runtime class itself are searched, by case-insensitive name, and
     * the first match is set; when no such field exists the call does nothing.
     */
    private void setLegacySupportSignFormat(SignFormat signFormat, boolean value) throws IllegalAccessException {
        /* Установка признака legacySupport формата подписи через рефлексию */
        Field[] fields = signFormat.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.getName().equalsIgnoreCase("legacySupport")) {

                field.setAccessible(true);
                field.set(signFormat, value);

                break;
            }
        }
    }

    protected SignKey saveSignKey(SignAlgorithm signAlgorithm, String certName,
                                  String certPublicKeyRef, Date beginDate, Date endDate)
            throws SQLException {

        // Validity dates are overwritten and the key is saved, whether it was found or newly
        // built.
        SignKey signKey = getSignKey(certName, certPublicKeyRef, signAlgorithm);
        CryptoKeyInfo keyInfo = getKeyInfo(beginDate, endDate);

        signKey.setInfo(keyInfo);
        Session.getCoreManager().save(signKey);
        return signKey;
    }

    protected CryptoKeyInfo getKeyInfo(Date dateIn, Date dateOut) {
        CryptoKeyInfo keyInfo = new CryptoKeyInfo();
        keyInfo.setBeginDate(dateIn);
        keyInfo.setEndDate(dateOut);
        return keyInfo;
    }

    private SignKey getCertRegistered(String publicKeyRef, SignAlgorithm signAlgorithm) {
        SignKey signKey;
        try {
            // A not-found lookup yields null with an info log, which callers treat as
            // unregistered; an SQLException becomes an unchecked IllegalStateException, which ends
            // checker's loop.
            signKey = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(
                    publicKeyRef, signAlgorithm.getAlgName(), signAlgorithm.getProvider());
        } catch(EDBObjectNotFound ex) {
            signKey = null;
            Log.info(new StringBuilder("Публичный ключ ").append(publicKeyRef)
                    .append(" не зарегистрирован в системе.").toString());
        } catch (SQLException e) {
            throw new IllegalStateException(new StringBuilder("При поиске публичного ключа ").append(publicKeyRef)
                    .append(" возникло исключение").toString(), e);
        }
        return signKey;
    }

    private void setSignBlock(MNSSign mnsSign, SignAlgorithm sAlg, SignFormat sFormat) throws Exception {

        setCertsFromP7SToSystemStore(mnsSign);

        CMSSignedDataGenerator signGen = null;
        InputStream is = new ByteArrayInputStream(mnsSign.getContent());
        try {
            CMSSignedData signedData = new CMSSignedData(is);
            SignerInformationStore signers = signedData.getSignerInfos();

            // Certificates, CRLs and attribute certificates are read through the "BC" provider
            // registered in the static block.
            CertStore existingCerts = signedData.getCertificatesAndCRLs("Collection", "BC");
            X509Store x509Store = signedData.getAttributeCertificates("Collection", "BC");

            Iterator<?> i = signers.getSigners().iterator();
            while (i.hasNext()) {

                SignerInformation signer = (SignerInformation)i.next();
                Collection<? extends Certificate> certCollection = existingCerts.getCertificates(
                        signer.getSID());
                // Only signers whose identifier matches a certificate embedded in the signature
                // are processed. Each becomes a separate signed structure holding that single
                // signer plus all embedded certificates, CRLs and attribute certificates, and
                // yields its own sign block, so two matching signers produce two blocks.
                if (!certCollection.isEmpty()) {

                    signGen = new CMSSignedDataGenerator();
                    signGen.addCertificatesAndCRLs(existingCerts);
                    signGen.addAttributeCertificates(x509Store);

                    List<SignerInformation> sig = new ArrayList<SignerInformation>();
                    sig.add(signer);
                    SignerInformationStore ss = new SignerInformationStore(sig);

                    signGen.addSigners(ss);

                    boolean encapSig = false;
                    // Generation passes no content and asks for no encapsulation, so the result
                    // carries the existing signer data and certificates without any signed
                    // content.
                    CMSSignedData generated =
                            signGen.generate(null, null, encapSig, BouncyCastleProvider.PROVIDER_NAME, true);

                    generated.getEncoded();

                    // legacySupport is switched on only around the SignBlock constructor and
                    // switched off right after it, so the block is built with the flag set while
                    // the shared format object is left with it cleared.
                    setLegacySupportSignFormat(sFormat, true);

                    SignBlock signBlock = new SignBlock(sAlg, sFormat);

                    setLegacySupportSignFormat(sFormat, false);

                    CommonUtils.createSignBlockData(signBlock, new ByteArrayInputStream(generated.getEncoded()));
                }
            }
        } finally {
            // The input stream over the signature bytes is closed even when parsing or generation
            // fails.
            is.close();
        }
    }
}
