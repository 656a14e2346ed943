package cyvirex.uis.edu.co.helpers;

import android.util.Base64;
import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.ksoap2.serialization.SoapObject;

/**
 * Un catalogo para mantener información de las sedes, así como métodos básicos usados en
 * varios sitios en la apliacación
 */
public class CampusCatalog {

    /**
     * Posición actual en el catálogo
     */
    private Integer position;

    /**
     * Catálogo de sedes
     */
    private Map<Integer, Map<String,Object>> sedes;

    /**
     * Objeto sede interno
     */
    private Map<String, Object> sede;

    /**
     * Usado en la construcción del catálogo, agregar una sede
     * @param nombreLargo nombre de la sede
     * @param nombreCorto nombre buseno de la sede
     * @param baseDatosApache base de datos de la sede
     * @param codigoSede código interno de la sede
     * @param codigoInterno código interno
     */
    private void  addSede(String nombreLargo,
                          String nombreCorto,
                          String baseDatosApache,
                          Integer codigoSede,
                          Integer codigoInterno){
        // A new map per call, so each entry keeps its own values even though the field is reused.
        sede = new HashMap<>();
        // The first call gets position 0 and each later call the next number, so positions follow
        // call order.
        if(position ==null){
            position=0;
        }else{
            position++;
        }

        sede.put("posicion",position);
        sede.put("nombreCorto",nombreCorto);
        sede.put("nombreLargo",nombreLargo);
        sede.put("baseDatos",baseDatosApache);
        sede.put("codigoSede",codigoSede);
        sede.put("codigoInterno",codigoInterno);

        // Keys are the positions, so a repeated position would overwrite the earlier entry.
        sedes.put(position,sede);
    }

    /**
     * Construye el catálogo de sedes
     * @return catálogo construido
     */
    public Map<Integer, Map<String,Object>> getSedes(){
        // Built lazily on the first call and reused afterwards; later calls return the same map.
        if(sedes==null){
            sedes = new HashMap<>();

            // CABEZA - sistema
            addSede("Sistema...",
                    "Sistema...   ",
                    "",
                    0,
                    0);

            // SEDES
            addSede("Sistema Academico Sede BARBOSA",
                    "Barbosa",
                    "acadbab",
                    5,
                    7);
            addSede("Sistema Academico Sede BARRANCA",
                    "Barranca",
                    "acadbar",
                    4,
                    5);
            addSede("Sistema Academico Sede MALAGA",
                    "Málaga",
                    "acadmal",
                    3,
                    6);

            // Three entries share codigoSede 1 and differ only in codigoInterno, so codigoSede
            // alone does not identify an entry.
            addSede("Sistema Academico de INSED",
                    "Pregrado distancia",
                    "acinsed",
                    1,
                    2);
            addSede("Sistema Academico de Pregrado",
                    "Pregrado presencial",
                    "academic",
                    1,
                    1);
            addSede("Sistema Academico de Posgrado",
                    "Posgrado",
                    "acposgra",
                    1,
                    3);
            addSede("Sistema Academico Sede SOCORRO",
                    "Socorro",
                    "acadsoc",
                    2,
                    4);

            // The TreeMap orders the entries by position, so iteration follows the order of the
            // addSede calls, with the "Sistema..." header first.
            sedes = new TreeMap(sedes);

        }
        return sedes;
    }

    /**
     * Asegura el tipo de dato de un objeto, si se puede leer, o no.
     *
     * @param jobj            el objeto a leer
     * @param propertyName nombre de la propiedad
     *
     * @return <code>false</code> en caso de un error leyendo el objeto
     */
    public Boolean readBoolean(SoapObject jobj, String propertyName){
        // A missing object, missing property or read error gives false, so absent and false look
        // the same to the caller.
        Boolean res = false;
        try {
            if(jobj!=null){
                if(jobj.getPropertyAsString(propertyName)!=null){
                    // parseBoolean returns true only for "true" in any case; every other text
                    // gives false without throwing.
                    res = Boolean.parseBoolean(jobj.getPropertyAsString(propertyName));
                }
            }
        } catch (Exception e) {
            res = false;
        }
        return res;
    }

    /**
     * Asegura el tipo de dato de un objeto, si se puede leer, o no.
     *
     * @param jobj            el objeto a leer
     * @param propertyName nombre de la propiedad
     *
     * @return <code>null</code> en caso de un error leyendo el objeto
     */
    public Date readDate(SoapObject jobj, String propertyName){
        Date res = null;
        // "yyy" reads the year field like "yyyy", so "2020-03-15" parses as expected.
        SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd");
        try {
            if(jobj!=null){
                if(jobj.getPropertyAsString(propertyName)!=null){
                    res = sdf.parse(jobj.getPropertyAsString(propertyName));
                }
            }
        } catch (Exception e) {
            res = null ;
        }
        return res;
    }

    /**
     * Asegura el tipo de dato de un objeto, si se puede leer, o no.
     *
     * @param jobj            el objeto a leer
     * @param propertyName nombre de la propiedad
     *
     * @return <code>null</code> en caso de un error leyendo el objeto
     */
    public Integer readInteger(SoapObject jobj, String propertyName){
        Integer returnVal=null;
        try {
            if(jobj!=null){
                if(jobj.getPropertyAsString(propertyName)!=null){
                    // Non-numeric text or a value beyond the int range throws, and the catch turns
                    // it into null.
                    returnVal = Integer.parseInt(jobj.getPropertyAsString(propertyName));
                }
            }
        }catch(Exception e){
            returnVal=null;
        }
        return returnVal;
    }

    /**
     * Asegura el tipo de dato de un objeto, si se puede leer, o no.
     *
     * @param jobj            el objeto a leer
     * @param propertyName nombre de la propiedad
     *
     * @return <code>null</code> en caso de un error leyendo el objeto
     */
    public Long readLong(SoapObject jobj, String propertyName){
        Long returnVal=null;
        try {
            if(jobj!=null){
                if(jobj.getPropertyAsString(propertyName)!=null){
                    returnVal = Long.parseLong(jobj.getPropertyAsString(propertyName));
                }
            }
        }catch(Exception e){
            returnVal=null;
        }
        return returnVal;
    }

    /**
     * Asegura el tipo de dato de un objeto, si se puede leer, o no.
     *
     * @param jobj            el objeto a leer
     * @param propertyName nombre de la propiedad
     *
     * @return <code>null</code> en caso de un error leyendo el objeto
     */
    public BigDecimal readBigDecimal(SoapObject jobj, String propertyName){
        BigDecimal returnVal=null;
        try {
            if(jobj!=null){
                if(jobj.getPropertyAsString(propertyName)!=null){
                    // Text that is not a valid decimal throws NumberFormatException, which is
                    // caught and returned as null.
                    returnVal = new BigDecimal(jobj.getPropertyAsString(propertyName));
                }
            }
        }catch(Exception e){
            returnVal=null;
        }
        return returnVal;
    }

    /**
     * Formatea un decimal
     *
     * @param number el número a formatear
     * @param decimals número de decimales
     *
     * @return el número formateado
     */
    public String formatDecimal(BigDecimal number, Integer decimals){
        DecimalFormat decimalFormat;

        // Builds one "0" per decimal; for example decimals 2 gives the pattern "###,##0.00", so
        // 1234.5 is shown as "1,234.50" in an English locale.
        String signo = ".";

        if(decimals!=null && decimals>0){
                for(int i=1; i<=decimals; i++){
                    signo+="0";
                }
                decimalFormat = new DecimalFormat("###,##0"+signo+"");
        }else{
            // Null, zero or negative decimals give no fraction digits, so the value is rounded to
            // a whole number.
            decimalFormat = new DecimalFormat("###,##0");
        }
        // A null number yields an empty string rather than an exception.
        return (number!=null)?decimalFormat.format(number):"";
    }

    /**
     * Formatea una fecha y hora en formato timestamp
     *
     * @param date la fecha y hora
     *
     * @return la fecha y hora en formato timestamp
     */
    public String formatTimestamp(Date date){
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
            if(date!=null)
                return sdf.format(date);
        }catch(Exception e){
            return "";
        }
        return "";
    }

    /**
     * Decodifica un código en base 64
     *
     * @param codigoBase64 el código en base 64 a decodificar
     *
     * @return el código descodificado
     */
    public String decodeBase64(String codigoBase64){
        String decodedValue;
        byte[] decodedByteArray;

        // Base64.decode throws on malformed input; it is not caught here, so callers must handle
        // it, as unscramble does.
        decodedByteArray = Base64.decode(codigoBase64, Base64.DEFAULT);
        // Uses the platform default charset to turn the bytes into text.
        decodedValue = new String(decodedByteArray);
        return decodedValue;
    }

    /**
     * Decodifica un texto en base 64 formado por códigos de carácter separados
     * por "Base64", y arma el resultado en orden inverso.
     *
     * @param angularScrambling el texto a decodificar
     *
     * @return el texto decodificado, o vacío en caso de error
     */
    public String unscramble(String angularScrambling){
        String reString ="";
        String toUnscramble ="";
        try{
            String decoded = decodeBase64(angularScrambling);
            // After replacing every "Base64" marker with "-", the text before the first marker is
            // empty, so the loop starts at index 1 and each later piece is a decimal character
            // code.
            for(int i=1; i<=decoded.replaceAll("Base64","-").split("-").length-1; i++){
                // A piece that is not a number throws, and the catch makes the whole result empty.
                int code = Integer.parseInt(decoded.replaceAll("Base64","-").split("-")[i]);
                toUnscramble += (char)code;
            }
            // Walks the built characters from last to first, so the output is the decoded text
            // reversed.
            for(int i=decoded.replaceAll("Base64","-").split("-").length-1;
                i>0; i--){
                // split("") yields one element per character, with index 0 as the first, so index
                // i here picks toUnscramble's character i-1 counted from zero only if the split
                // gives a leading empty element; any index error lands in the catch.
                reString += toUnscramble.split("")[i];
            }
        }catch (Exception e){
            reString="";
        }
        return reString;
    }


    /**
     * Lee un dato del objeto, sin espacios al inicio ni al final
     *
     * @param js  objeto que representa el registro
     * @param key propiedad a leer
     *
     * @return el valor leído, o vacío si no se pudo leer
     */
    public String readTrimmedString(SoapObject js, String key){
        String returnVal="";
        try{
            // Returns empty, not null, when the object or property is missing.
            if(js!=null)if(js.getPropertyAsString(key)!=null){
                returnVal = js.getPropertyAsString(key);
                if(returnVal!=null)returnVal = returnVal.trim();
            }
        }catch(Exception e){
            returnVal="";
        }
        return returnVal;
    }

    /**
     * Hora GMT-5, actual, la 'ahora' de Colombia
     *
     * @return la fecha y hora actual en colombia
     */
    public Date nowGmt5(){
        Date res = null;

        try {
            // Formats the current instant as wall-clock text in GMT-5, then parses it back in the
            // device zone, so the Date holds Colombia's local time read as if it were device time.
            SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT-5"));
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
            res = sdf2.parse(sdf.format(new Date()));
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Lleva la fecha y hora proporcionada a hora de Colombia, GMT-5
     *
     * @param nowDate la fecha y hora a llevar a hora de Colombia
     *
     * @return la fecha y hora, llevada a colombia
     */
    public Date shiftToGmt5(Date nowDate){
        Date res = null;

        try {
            // Same shift as nowGmt5 but for the given date; a null date throws inside the try and
            // gives null.
            SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT-5"));
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
            res = sdf2.parse(sdf.format(nowDate));
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Parte dato de tipo timestamp
     *
     * @param stringFecha la fecha y hora en formato timestamp
     *
     * @return la fecha y hora como objeto a usar en java, usando la clase date
     */
    public Date parseTimestamp(String stringFecha) {
        try{
            // Text that does not match "yyyy-MM-dd HH:mm:ss" makes parse throw, which returns
            // null.
            SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
            if(stringFecha!=null)
                return sdf.parse(stringFecha);
        }catch(Exception e){
            return null;
        }
        return null;
    }

    /**
     * Formatea una fecha en formato público
     *
     * @param date la fecha a convertir en formate legible
     *
     * @return la fecha con formato para ser leído por el usuario
     */
    public String formatDisplayDate(Date date){
        try{
            // Uses the device locale, so month abbreviations and the AM/PM marker vary by
            // language.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy -- hh:mm a");
            if(date!=null)
                return sdf.format(date);
        }catch(Exception e){
            return "";
        }
        return "";
    }

    /**
     * Pone en mayuscula la primera letra de un string
     *
     * @param string el string a procesar
     *
     * @return el string, con la primera letra en mayúscula y las demás en minúscula
     */
    public String capitalize(String string){
        String reString="";

        // Null and blank input are returned unchanged, not as an empty string.
        if(string==null || string.trim().equals("")){
            return string;
        }

        reString = string.trim();
        if(reString.length()==1){
            reString = reString.toUpperCase();
        }else{
            reString = reString.substring(0,1).toUpperCase()
                    +reString.substring(1).toLowerCase();
        }

        return reString;
    }

    /**
     * Pone en mayuscula la primera letra de cada palabra.
     *
     * @param string el string a procesar
     *
     * @return el string, con la primera letra de cada palabra en mayúscula y las demás en minúscula
     */
    public String capitalizeWords(String string){
        String reString="";

        if(string==null || string.trim().equals("")){
            return string;
        }

        // A single space is the only separator, so runs of spaces give empty words, skipped below.
        String[] s = string.trim().split(" ");

        // split never returns null or an empty array for non-blank text, so in practice the loop
        // branch always runs.
        if(s==null || s.length<=0){
            reString = string.trim();
            if(reString.length()==1){
                reString = reString.toUpperCase();
            }else{
                reString = reString.substring(0,1).toUpperCase()
                        +reString.substring(1).toLowerCase();
            }
        }else{
            for(String rr: s){
                rr = rr.trim();
                // espacios seguidos dejan palabras vacías
                if(rr.isEmpty()){
                    continue;
                }
                if(rr.length()==1){
                    reString += " "+rr.toUpperCase();
                }else{
                    reString += " "
                            +rr.substring(0,1).toUpperCase()
                            +rr.substring(1).toLowerCase();
                }
                // Trimming each round removes the leading space added before the first word.
                reString = reString.trim();
            }
        }

        return reString;
    }

    public CampusCatalog(){
    }

    /**
     * Genera una cadena de dígitos aleatorios
     *
     * @return los dígitos generados
     */
    public String generateRandomDigits(){

        String reString="";
        int random;

        try {
            // Produces exactly digitCount digits, each 0 to 9, so leading zeros are kept, e.g.
            // "0472".
            for (int i = 1; i <= AppConstants.digitCount; i++) {
                // Math.random is not suited to secret or unguessable values.
                random = (int) (Math.random() * 10) + 0;
                reString = reString + String.valueOf(random);
            }
        }catch (Exception e){
            Log.e("error",e.toString());
        }

        return reString;
    }
}
