package belsaro.licensing;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Die Klasse dient zur Abstraktion der Lizenz.
 * Sie stellt Methoden bereit die Informationen über die Lizenz liefern.
 */
public class License {

    public static final String MODULE_KOZIOL = "RPModuleKoziol";
    public static final String MODULE_CRM = "RPModuleCustomerRelationshipManagement";
    public static final String MODULE_INNER_OUTER_QUANTITY = "RPModuleInnerOuterQuantity";
    public static final String MODULE_LISTUNG = "RPModuleListung";
    public static final String MODULE_NICI = "RPModuleNICI";
    public static final String MODULE_PERLEBERG = "RPModulePerleberg";
    public static final String MODULE_RUBRIK_UND_WARENGRUPPE_DEAKTIVIERT = "RPModuleRubrikUndWarengruppenDeaktiviert";
    public static final String MODULE_RUECKSTANDSVERWALTUNG = "RPModuleRueckstandsVerwaltung";
    public static final String MODULE_STANDARD = "RPModuleStandard";
    public static final String MODULE_UMVERPACKUNG = "RPModuleUmverpackung";
    public static final String MODULE_EMERALD = "RPModuleEmerald";
    public static final String MODULE_KLOSTERMANN = "RPModuleKlostermann";
    public static final String MODULE_INGEGLAS = "RPModuleIngeGlas";
    public static final String MODULE_KUNDENAPP = "RPModuleKundenapp";
    public static final String MODULE_PDFKATALOG = "RPModulePdfKatalog";
    public static final String MODULE_HANDELSVERTRETUNGEN = "RPModuleHandelsvertretungen";

    private int licenseSchemaVersion = 1;
    private Licence licence;
    private ITimestampProvider timestampProvider;
    private Server server;
    private Map<String, Boolean> modules = new HashMap<>();

    /**
     * Klasse enthält die Serverversion
     */
    private static class Server {
        private String version;
    }

    /**
     * Klasse enthält subclass Lizenz weiterhin die Geräte welche in die Lizenz eingetragen sind.
     */
    private static class Licence {

        // Der Zeitstempel an welchem die Lizenz gültig ist.
        private Date validFrom;

        // Das Ablaufdatum der Lizenz.
        private Date validUntil;

        // Erlaubt alle Geräte
        @SerializedName("accept_all_devices")
        private boolean acceptsAllDevices;

        // Na alle Geräte welche man in der Lizenz registriert hat ..
        private List<String> devices = new ArrayList<>();
        // Anzahl der Geräte
        private int numDevices;

        public Licence() {
        }
    }

    private License() {
    }

    /**
     * Liest eine Lizenz im Json format ein.
     * @param timestampProvider
     * @param json
     * @return Gibt die neugenerierte Lizenz zurück
     * @throws JsonSyntaxException
     */
    public static License fromJson(ITimestampProvider timestampProvider, String json) throws JsonSyntaxException {
        Gson gson = new GsonBuilder().setDateFormat("dd.MM.yyyy").create();
        License result = gson.fromJson(json, License.class);
        result.setTimestampProvider(timestampProvider);
        return result;
    }

    /**
     * Setzt den Zeitstempel
     * @param timestampProvider
     */
    private void setTimestampProvider(ITimestampProvider timestampProvider) {
        this.timestampProvider = timestampProvider;
    }

    /**
     * Getter für Licence schema
     */
    public int getLicenseSchemaVersion() {
        return licenseSchemaVersion;
    }

    /**
     * Getter für die Serverversion die in der Lizenz definiert ist.
     */
    public String getServerVersion() {
        return server.version;
    }

    /**
     * Getter für das Start Datum der Lizenz.
     * @return Start Datum der Lizenz.
     */
    public Date getValidFrom() {
        return licence.validFrom;
    }

    /**
     * Getter für das Ende der Lizenz.
     * @return Ende Datum der Lizenz.
     */
    public Date getValidUntil() {
        return licence.validUntil;
    }

    /**
     * Prüft ob alle Geräte zugelassen sind.
     * @return True wenn alle Geräte zugelassen sind ansonsten false
     */
    public boolean acceptsAllDevices() {
        return licence.acceptsAllDevices;
    }

    /**
     * Getter für die Anzahl der Geräte welche in der Lizenz eingetragen sind.
     */
    public int getAllowedDeviceCount() {
        return licence.numDevices;
    }

    /**
     * Überprüft ob ein Gerät registriert ist.
     * @param deviceId Id des Gerätes
     * @return true wenn das Gerät in der Lizenz eingetragen ist ansonsten false.
     */
    @Deprecated
    public boolean acceptsDevice(String deviceId) {
        if (acceptsAllDevices()) {
            return true;
        }
        return licence.devices.contains(deviceId);
    }

    /**
     * Liefert alle eingetragenen Geräte aus der Lizenz.
     * @return Liste aller Geräte
     */
    public Set<String> getAllDeviceIdentifiers() {
        if (getLicenseSchemaVersion() > 1) {
            throw new UnsupportedOperationException("This operation is not supported on licenses with a schema > 1. Device IDs are no longer encoded in a license.");
        }
        return Collections.unmodifiableSet(new HashSet<>(licence.devices));
    }

    /**
     * Liefert tru falls ein Modul in der Lizenz bereitgestellt ist.
     * @param module Modulname
     * @return True wenn das Modul in der Lizenz bereitgestellt ist ansonsten false.
     */
    public boolean isModuleEnabled(String module) {
        Boolean result = modules.get(module);
        return result != null ? result : false;
    }

    /**
     * Liefert true wenn ein Modul in der Lizenz bereitgestellt ist
     * @param rpCopyProtection Instance auf die RPCopyProtection
     * @param module Der Modulname
     * @return Liefert true wenn ein Modul in der Lizenz bereitgestellt ist ansonsten false.
     */
    public static boolean isModuleEnabled(@NotNull RPCopyProtection rpCopyProtection, @NotNull String module) {
        if (rpCopyProtection == null) throw new IllegalArgumentException("rpCopyProtection");
        if (module == null) throw new IllegalArgumentException("module");

        if (!rpCopyProtection.getLicense().isPresent()) {
            return false;
        }
        return rpCopyProtection.getLicense().get().isModuleEnabled(module);
    }

    /**
     * Gibt alle Module zurück welche in der Lizenz hinterlegt sind.
     * @return Liste aller Module in der Lizenz
     */
    public Set<String> getAllEnabledModuleIdentifiers() {
        Set<String> result = new HashSet<>();
        for (String key : modules.keySet()) {
            boolean enabled = modules.get(key);
            if (enabled) {
                result.add(key);
            }
        }
        return result;
    }

    /**
     * Prüft ob  die Lizenz gerade gültig ist also prüft ob das aktuelle Datum zwischen
     * Start von Lizenz und Ende von Lizenz liegt.
     * @return true wenn die Lizenz jetzt gültig ist ansonsten false
     */
    public boolean isValidNow() {
        return isValidAt(this.timestampProvider.getCurrentTimestamp());
    }

    /**
     * Berechnet ob die Lizenz an einem bestimmten Datum gültig ist.
     * @param date Datum zu welchem die Gültigkeit der Lizenz überprüft werden soll.
     * @return Liefter true wenn die Lizenz an einem bestimmten Datum gültig ist ansonsten false
     */
    public boolean isValidAt(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long currentTimestamp = c.getTime().getTime();
        boolean isAfterLicenseStart = getValidFrom().getTime() <= currentTimestamp;
        boolean isBeforeLicenseEnd = currentTimestamp <= getValidUntil().getTime();
        return isAfterLicenseStart && isBeforeLicenseEnd;
    }

}
