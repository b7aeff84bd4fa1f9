/*
 * Builds XStream instances configured by a shared set of registrar callbacks and uses them for XML
 * serialization and deserialization. The registrar set is created lazily once, and more registrars
 * can be added later; each new XStream gets every registrar in the set applied to it. Each toXML,
 * toXml, writeXml or fromXML call creates a fresh instance, and reads pass one shared
 * MapDataHolder to unmarshal so that converters can reach it.
 */
package app.utils;

import com.google.common.base.Suppliers;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.xml.XppDriver;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.pmw.tinylog.Logger;

import app.utils.connman.ColorPreferenceStore;
import app.utils.connman.Connection4;
import app.utils.connman.ElementPreferences;
import app.utils.connman.MongoVueImportSource;
import app.utils.docsview.DocsTableViewState;
import app.utils.docsview.DocsTreeViewState;
import app.utils.docsview.ViewLevelPath;
import app.utils.ssh.SshSettings;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.ObjectField;
import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.FieldMatchRule;
import app.compare.FieldMatcher;
import app.eldanex.gui.IndexHintComposite;
import app.task2.ScheduleFrequency;
import t3.veltavio.connection.SqlConnection;
import t3.utils.ai.passwords.EncryptedString;
import t3.utils.bson.ObjectIdConverter;
import t3.utils.connman.server.ReplicaSetMemberDescription;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.connman.server.ShardedServerDescription;
import t3.eldanex.gui.scriptjob.model.ScriptJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTabFeature;

public class XStreamFactory {
    // IMPORTANT NOTE: register converter with all new or modified class in here
    private static final Supplier converterRegistrars = Suppliers.memoize(XStreamFactory::createConverterRegistrars);

    /**
     * LinkedHashSet keeps insertion order, which is the order in which the registrars are applied
     * to each XStream.
     */
    private static Set createConverterRegistrars() {
        Set registrars = new LinkedHashSet();
        

        registrars.add((Consumer<XStream>)SqlConnection::registerConverters);
        registrars.add((Consumer<XStream>) Connection4::registerConverters);

        registrars.add((Consumer<XStream>)EncryptedString::registerConverters);
        registrars.add((Consumer<XStream>)SshSettings::registerAliases);
        registrars.add((Consumer<XStream>)ServerAddress2::registerConverters);
        registrars.add((Consumer<XStream>)ReplicaSetMemberDescription::configureXStream);
        registrars.add((Consumer<XStream>)ShardedServerDescription::configureXStream);

        registrars.add((Consumer<XStream>)ElementPreferences::configure);
        registrars.add((Consumer<XStream>)ColorPreferenceStore::registerConverters);
        registrars.add((Consumer<XStream>)MongoVueImportSource::registerAliases);

        registrars.add((Consumer<XStream>)DocsTableViewState::registerConverters);
        registrars.add((Consumer<XStream>)ViewLevelPath::registerConverters);

        registrars.add((Consumer<XStream>)FileLocation::registerConverters);
        registrars.add((Consumer<XStream>)t3.utils.export.formatoptions.JsonOptions::registerConverters);
        registrars.add((Consumer<XStream>)t3.common.certificates.LicenseInformation::registerConverters);
        registrars.add((Consumer<XStream>)app.task2.TaskSchedule::registerConverters);

        registrars.add((Consumer<XStream>)DataMaskingTabFeature::registerConverters);

        registrars.add((Consumer<XStream>)ComparisonConfig::registerConverters);
        registrars.add((Consumer<XStream>) CollectionConfig::registerConverters);
        registrars.add((Consumer<XStream>)FieldMatcher::registerConverters);
        registrars.add((Consumer<XStream>)FieldMatchRule::registerConverters);

        registrars.add((Consumer<XStream>) IndexHintComposite::registerConverters);

        registrars.add((Consumer<XStream>)DocumentField::registerConverters);
        registrars.add((Consumer<XStream>)ObjectField::registerConverters);
        registrars.add((Consumer<XStream>)DocumentField2::registerConverters);
        registrars.add((Consumer<XStream>)DocsTreeViewState::registerConverters);

        registrars.add((Consumer<XStream>)ScheduleFrequency::registerConverters);
        registrars.add((Consumer<XStream>)t3.utils.export.source2.ConnectionTreeSource::registerConverters);
        registrars.add((Consumer<XStream>)ScriptJob::registerConverters);

        // ObjectIdConverter is the last of the built-in registrars; anything added through
        // registerConverterRegistrar is applied after it.
        registrars.add((Consumer<XStream>)ObjectIdConverter::register);

        // IMPORTANT NOTE: register converter with all new or modified class in here
        return registrars;
    }
    

    /**
     * A single holder shared by all fromXML calls and handed to unmarshal as its data holder.
     */
    private static final MapDataHolder dataHolder = new MapDataHolder();

    /**
     * Synchronized on the class, like createXStreamWithDriver, so a registrar is not added while
     * the set is being iterated; only instances created afterwards see it.
     */
    public static synchronized void registerConverterRegistrar(Consumer registrar) {
        ((Set) converterRegistrars.get()).add(registrar);
    }

    public static MapDataHolder getDataHolder() {
        return dataHolder;
    }

    private XStreamFactory() {
    }

    public static XStream createXStream() {
        return createXStreamWithDriver(new XppDriver());
    }

    public static synchronized XStream createXStreamWithDriver(HierarchicalStreamDriver hierarchicalStreamDriver) {
        XStream xstream = new ErrorLoggingXStream(null, null, hierarchicalStreamDriver);
        // The pattern .* permits every type through XStream's type permission check.
        xstream.allowTypesByRegExp(new String[]{".*"});

        try {
            ((Set) converterRegistrars.get()).forEach(c -> {
                try {
                    ((Consumer)c).accept(xstream);
                } catch (Exception e) {
                    Logger.error(e, "Unable to register consumer with xStream.");
                    // Rethrowing stops the forEach, so later registrars are not applied, and the
                    // outer catch logs the error a second time before it reaches the caller.
                    throw e;
                }
            });
        } catch (Exception e) {
            Logger.error(e, "Encountered unexpected error registering initializers.");
            throw e;
        }

        // Annotation detection is switched on after all registrars have run.
        xstream.autodetectAnnotations(true);
        return xstream;
    }

    public static String toXML(Object o) {
        // toXML and toXml give the same result; each call builds a new XStream with all registrars
        // applied.
        return toXml(o);
    }

    public static void toXML(Object o, OutputStream out) {
        writeXml(o, out);
    }

    public static String toXml(Object o) {
        return createXStream().toXML(o);
    }

    public static void writeXml(Object o, OutputStream out) {
        createXStream().toXML(o, out);
    }

    public static Object fromXML(InputStream iu) {
        HierarchicalStreamDriver hierarchicalStreamDriver = new XppDriver();
        XStream xstream = createXStreamWithDriver(hierarchicalStreamDriver);
        // The same driver that configured the XStream builds the reader; the null root means a new
        // object is created, and dataHolder is passed in place of null.
        return xstream.unmarshal(hierarchicalStreamDriver.createReader(iu), null, dataHolder);
    }

    public static Object fromXML(String xmlString) {
        HierarchicalStreamDriver hierarchicalStreamDriver = new XppDriver();
        XStream xstream = createXStreamWithDriver(hierarchicalStreamDriver);
        return xstream.unmarshal(hierarchicalStreamDriver.createReader(new StringReader(xmlString)), null, dataHolder);
    }
}
