/*
 * Holds fixed sets of upper-case reserved concept names, one list per language, and exposes them
 * through a map keyed by upper-case language name. Each language list is a public static ArrayList
 * built from a literal array, so it is shared by every instance and any caller can change it at
 * run time. The map is an instance field that starts empty and is filled only when
 * getLanguageReservedNameMap is called. That call stores references to the static lists rather
 * than copies, so an edit made through one instance's map changes the list that every other
 * instance sees.
 */
package com.ralnoro.ta.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConceptReservedTerms {
    /**
     * Empty until getLanguageReservedNameMap runs, so code that reads this public field before
     * that call finds no languages. HashMap keys match case-sensitively: get("ENGLISH") returns
     * the English list, while get("English") or any language without a list returns null.
     */
    public Map<String, List<String>> languageReservedNameMap = new HashMap<String, List<String>>();

    /**
     * Wrapping Arrays.asList in a new ArrayList makes the list growable, so add and remove work
     * here, whereas the bare Arrays.asList view would throw UnsupportedOperationException on them.
     * Entries run by character code, with underscore after letters, as in TIMEOFDAY before
     * TIME_ZONE. No lookup depends on that order, because contains compares by equals.
     */
    public static List<String> englishReservedNames = new ArrayList<String>(
            Arrays.asList("ACQUIREBYVARS", "ACQUIREVARS", "ARTPOS",
                    "BASEBALLTEAM", "BASKETBALLTEAM", "CAPLET", "CHFULLNAME",
                    "CITY", "CLCURRENCY", "CLNOUNPHRASE", "COLOR", "COMPASSP",
                    "COMPBASE", "COMPCMPND", "COMPERIOD", "COMPKEY",
                    "COMPSUFF", "COMPUTERTECHPOS", "COUNTRY",
                    "CURRENCY_SYMBOL", "CURRENCY_UNIT", "DIGIT", "DOCTOR",
                    "DT", "EMAIL", "ENTERTAINMENTPOS", "FIRST",
                    "FOOTBALLTEAM", "FULLNAME", "GROUPSPORT", "HOCKEYTEAM",
                    "INITCAP", "INITIAL", "LAST", "LOC", "LOCCMPND", "LOCPRF",
                    "LOCSUFF", "LOGGENKEY", "MACKEYWORDS", "MEDICALPOS",
                    "MERGERVARS", "MISCEALLANEOUS", "MONTH", "NATIONMOD",
                    "NOBREAKWRDS", "NOUNPHRASE", "NUMYEAR", "ORDINAL_NUM",
                    "ORGACRONYM", "ORGBASE", "ORGBEGINKWD", "ORGCMPND",
                    "ORGKEY", "ORGPERIOD", "ORGPRF", "ORGSUFF", "OTHERPOS",
                    "PEMAIL", "PERADJ", "PERAMBIG", "PERSUFFIX", "POSITION",
                    "PPHONE", "PREP", "PRETITLE", "PRICENUM", "PSSN",
                    "PURCHASEBYVARS", "PURCHASEVARS", "QUANTITY",
                    "SOCCERTEAM", "SPORTSPOS", "STATE_CODE", "STOPWRDS",
                    "STRONG_COMPSUFF", "STUDENTPOS", "SUPERMACKW", "TDATE",
                    "TIMEOFDAY", "TIME_ZONE", "TITLE_FEMALE", "TTIME",
                    "TTIME_PERIOD", "TURL", "UNIT", "UNITAREA",
                    "UNITCAPACITY", "UNITELECTRIC", "UNITFREQ", "UNITLENGTH",
                    "UNITMISC", "UNITPRESSURE", "UNITTEMP", "UNITTIME",
                    "UNITVELOCITY", "UNITVOLUME", "UNITWEIGHT", "URBAN_ROUTE",
                    "VEHICLE_MAKE", "VEHICLE_MODEL", "WEAKCOMPBASE",
                    "WEAKCOMPSUFF", "WEAKORGBASE", "WEAKORGSUFF", "WEEKDAY",
                    "WORD_NUM", "WRONGORGS"));

    /**
     * Mapped under CHINESE. Names can repeat across languages: FIRST, LAST, PEMAIL, PREP and UNIT
     * are in both this list and the English one. Each list is checked on its own, so removing a
     * name here leaves the English entry in place.
     */
    public static List<String> chineseReservedNames = new ArrayList<String>(
            Arrays.asList("ADDRESSUNIT", "ADV", "COMBNAME", "COMBNAMEL",
                    "COMBNAMES", "CONJ", "CURRENCYUNIT", "DATENUM", "DFIRST",
                    "FAKENAME", "FIRST", "FORWARD", "FWVERB", "LAST",
                    "LOCPREP", "LOCPVERB", "LOCROOT", "LOCVERB", "MIDDLE",
                    "NONAME", "NOUNGROUP", "NUM", "PEMAIL", "POSSIBLENAME",
                    "PREFIX", "PREP", "PROPMISCRAW", "PTITLE", "PUNCT",
                    "PURL", "RDATE", "REALLOC", "REALNAME", "REALORG", "RNUM",
                    "RPHONE", "RTIME", "RTIME_PERIOD", "RULE", "SEQUENCE",
                    "SHORTLOC", "SUFFIX", "TRADE", "UNIT", "UNITAREA",
                    "UNITCAPACITY", "UNITELECTRIC", "UNITFREQ", "UNITLENGTH",
                    "UNITPRESSURE", "UNITTEMP", "UNITTIME", "UNITVELOCITY",
                    "UNITVOLUME", "UNITWEIGHT", "VERB"));

    /**
     * Mapped under FINNISH. Because every entry is upper case and contains is exact, a check for
     * "tdate" is false while "TDATE" is true.
     */
    public static List<String> finnishReservedNames = new ArrayList<String>(
            Arrays.asList("ADJECTIVE", "COUNTRY", "CURRENCY_SYMBOL",
                    "CURRENCY_UNIT", "DIGIT", "FINNISH_CITY",
                    "FINNISH_FIRSTNAME", "FINNISH_FULLNAMES",
                    "FINNISH_ISLAND", "FINNISH_LAKES", "FINNISH_LASTNAME",
                    "FINNISH_RIVER", "MONTH", "NOUN", "NPN", "ORGSUFF",
                    "PNOUN", "TDATE", "TIMETITLE", "TURL", "WEEKDAY"));

    /**
     * Mapped under TURKISH. With six entries it is the shortest list, and it shares ADJECTIVE,
     * NOUN, NPN and PNOUN with the Finnish and Russian lists.
     */
    public static List<String> turkishReservedNames = new ArrayList<String>(
            Arrays.asList("ADJECTIVE", "FULLNAME", "NAME", "NOUN", "NPN",
                    "PNOUN"));

    /**
     * Mapped under DUTCH. STREETNAME_REGEX and ZIP_REGEX are plain strings like every other entry;
     * nothing in this class treats them as patterns.
     */
    public static List<String> dutchReservedNames = new ArrayList<String>(
            Arrays.asList("ADDRESS", "ADJECTIVE", "ANIMAL", "CITY",
                    "CITY_INFO", "COMPANY", "COMPCMPND", "COMPSUFF",
                    "COUNTRY", "CURRENCY", "CURRENCY_SYMBOL", "CURRENCY_UNIT",
                    "DATE", "DIGIT", "DUTCH_UNIT", "EMAIL", "FIRST",
                    "FULLNAME", "INTERNET", "LAST", "LOC", "LOCATION",
                    "LOCSUFF", "MEASURE", "MONTH", "NOUN", "NOUN_GROUP",
                    "NUMBER", "ORGANIZATION", "ORGCMPND", "ORGPRF", "PEMAIL",
                    "PERCENT", "PERSON", "PHONE", "PRETITLE", "PROP_MISC",
                    "STREETNAME_REGEX", "STREET_ADDRESS", "TCURRENCY", "TDATE",
                    "TIME", "TIME_PERIOD", "TIME_WORDS", "TITLE", "TNUMBER",
                    "TPHONE", "TTIME", "TTIME_PERIOD", "UNIT", "UNITAREA",
                    "UNITCAPACITY", "UNITELECTRIC", "UNITFREQ", "UNITLENGTH",
                    "UNITMISC", "UNITPRESSURE", "UNITTEMP", "UNITTIME",
                    "UNITVELOCITY", "UNITVOLUME", "UNITWEIGHT", "URL",
                    "WEEKDAY", "WORD_NUM", "WORD_NUMCL", "ZIP_REGEX"));

    /**
     * Mapped under FRENCH. Because the list object is shared, a name that a caller adds to the
     * list returned for FRENCH becomes reserved for every instance's later lookups.
     */
    public static List<String> frenchReservedNames = new ArrayList<String>(
            Arrays.asList("ARTPOS", "CAPLET", "CLCURRENCY", "COMPCMPND",
                    "COMPSUFF", "COMPUTERTECHPOS", "COUNTRY", "CURRENCY_SYMBOL",
                    "CURRENCY_UNIT", "DIGIT", "EMAIL", "ENTERTAINMENTPOS",
                    "FIRST", "FRCLCOMPKED", "FRCLCOMPKWD", "FRCLCOMPNAME",
                    "FRCLCOPNAME", "FRCLORGKWD", "FRCLORGNAME", "FRENCHUNIT",
                    "FULLNAME", "LAST", "LCW", "LOC", "MEDICALPOS",
                    "MIDDLEINITIAL", "MISCEALLANEOUS", "MONTH", "NUMYEAR",
                    "ORGCMPND", "ORGNAME", "ORGPRF", "ORGSUFF", "OTHERPOS",
                    "PEMAIL", "PERSONN", "POSITION", "PPHONE", "PRETITLE",
                    "PSSN", "QUANTITY", "TDATE", "TTIME", "TURL", "UNIT",
                    "UNITAREA", "UNITELECTRIC", "UNITFREQ", "UNITLENGTH",
                    "UNITPRESSURE", "UNITTEMP", "UNITTIME", "UNITVELOCITY",
                    "UNITVOLUME", "UNITWEIGHT", "URL", "WEAKFIRST", "WEEKDAY",
                    "WORD_NUM", "WORD_NUMCOMB", "ZIPCODE"));

    /**
     * Mapped under GERMAN. Similar-looking names are spelled differently across languages: this
     * list has WEEK_DAY and STOPWRD where the English list has WEEKDAY and STOPWRDS. A check
     * matches only the exact spelling in the list being consulted.
     */
    public static List<String> germanReservedNames = new ArrayList<String>(
            Arrays.asList("CAPLET", "CITY", "CLCURRENCY", "COMPASSP",
                    "COMPCMPND", "COMPNAME", "COMPPRF", "COMPSUFF", "COUNTRY",
                    "CURRENCY_SYMBOL", "CURRENCY_UNIT", "DATE_WORD", "DIGIT",
                    "DT", "EMAIL", "EN_ADDRESS", "FIRST", "FULLNAME",
                    "LANGUAGE", "LAST", "LOC", "LOCPRF", "MIDDLEINITIAL",
                    "MISC", "MISCEALLANEOUS", "MONTH", "NATIONMOD",
                    "ORDINAL_NUM", "ORGCMPND", "ORGKEY", "ORGNAME", "ORGPRF",
                    "ORGSUFF", "PEMAIL", "PERCENT_WORD", "PHONE_WORD",
                    "POSTTITLE", "PPHONE", "PRICENUM", "PSSN", "PTITLE",
                    "QUANTITY", "STATE_CODE", "STOPWRD", "TDATE", "TTIME",
                    "TURL", "UNIT", "UNITAREA", "UNITCAPACITY", "UNITELECTRIC",
                    "UNITFREQ", "UNITLENGTH", "UNITMISC", "UNITPRESSURE",
                    "UNITTEMP", "UNITTIME", "UNITVELOCITY", "UNITVOLUME",
                    "UNITWEIGHT", "URBAN_ENROUTE", "URBAN_ROUTE", "URL",
                    "WEEK_DAY", "WORD_DAY", "WORD_NUM", "WRONGPERSON", "YEAR",
                    "ZIPCODE"));

    /**
     * Mapped under ITALIAN. Its put call comes after KOREAN, but HashMap keeps no insertion order,
     * so that position affects neither lookups nor iteration.
     */
    public static List<String> italianReservedNames = new ArrayList<String>(
            Arrays.asList("CAPLET", "CLCURRENCY", "COMPCMPND", "COUNTRY",
                    "CURRENCY_SYMBOL", "CURRENCY_UNIT", "DIGIT", "EMAIL",
                    "FIRST", "FULLNAME", "LAST", "LOC", "MIDDLEINITIAL",
                    "MISCEALLANEOUS", "MONTH", "ORGCMPND", "ORGNAME",
                    "ORGSUFF", "PEMAIL", "PERSONN", "PPHONE", "PSSN",
                    "PTITLE", "QUANTITY", "STATE_CODE", "TDATE", "TTIME",
                    "TURL", "UNIT", "UNITAREA", "UNITELECTRIC", "UNITFREQ",
                    "UNITLENGTH", "UNITPRESSURE", "UNITTEMP", "UNITTIME",
                    "UNITVELOCITY", "UNITVOLUME", "UNITWEIGHT", "URL",
                    "WEEKDAY", "WORD_NUM"));

    /**
     * Mapped under JAPANESE. It has UNITAREA through UNITWEIGHT but no bare UNIT entry, so a check
     * for UNIT against this list is false.
     */
    public static List<String> japaneseReservedNames = new ArrayList<String>(
            Arrays.asList("CADDRESS", "CADDRHEAD", "CADDRROOT", "CDATE",
                    "CDINGMU", "CFAN", "CHAO", "CHINESELOC", "CHOUR", "CMONTH",
                    "COMMONWORD", "CORG", "CORGPREFIX", "CORGSUFFIX", "CTIME",
                    "CTIMEPOINT", "CURRENCYSYMBOL", "CURRENCYUNIT", "CYEAR",
                    "FAMILYNAME", "GIVENNAME", "LOANNAME", "LOCROOT",
                    "MEASUREUNIT", "NUMBER", "POSSIBLELOC", "POSSIBLEORG",
                    "POSSIBLEREALNAME", "PSUFFIX", "PTITLE", "RANNO",
                    "RCELLPHONE", "RDATE", "RDAY", "REALLOC", "REALNAME",
                    "REALORG", "REIGNTITLE", "RENGWORD", "RHOUR", "RKANA",
                    "RLANDLINE", "RMINUTE", "RMONTH", "RNUMBER",
                    "RPOSSIBLENUMBER", "RSEC", "RSEP", "RSPECIALCALL", "RTIME",
                    "RTIMEPERIOD", "RTIMEPREFIX", "RWEEKDAY", "RYEAR",
                    "SHORTCOUNTRY", "SHORTFAMILYNAME", "SHORTGIVENNAME",
                    "SHORTLOC", "SPECIFICLOC", "UNITAREA", "UNITCAPACITY",
                    "UNITELECTRIC", "UNITFREQ", "UNITLENGTH", "UNITMISC",
                    "UNITPRESSURE", "UNITTEMP", "UNITTIME", "UNITVELOCITY",
                    "UNITVOLUME", "UNITWEIGHT"));

    /**
     * Mapped under KOREAN. It shares CYEAR, CTIMEPOINT and REALORG with the Japanese list, but the
     * two are separate objects, so editing one leaves the other unchanged.
     */
    public static List<String> koreanReservedNames = new ArrayList<String>(
            Arrays.asList("ANNODOMMI", "APPROXDAY", "APPROXTIME", "BANK",
                    "BINUMBER", "BINUMBERO", "CADDRESS", "CITY", "COMFLAG",
                    "CONSULATE", "COUNTRY", "CPOSSIBLEPER", "CTIMEPOINT",
                    "CURRENCYSYMBOL", "CURRENCYUNIT", "CYEAR", "FIRSTNAME",
                    "INSTITUTION", "KRDAY", "KRMONTH", "KRTIME", "LASTNAME",
                    "LOCPP", "MEASUREPREFIX", "MEASURESUFFIX", "MEASUREUNIT",
                    "MONTH", "NOUN_GROUP", "NPP", "PERCENTWRD", "PERPP",
                    "PHONEPREKWD", "PLOC", "POSPP", "POSSIBLECOM",
                    "POSSIBLELOC", "POSSIBLEORG", "POSSIBLEPER", "PROP_MISC",
                    "PTITLE", "RCENTRURY", "RCURRENCY", "RDATE", "RDAY",
                    "REALCOM", "REALORG", "REALORGO", "REALPER", "REALPERO",
                    "RHOUR", "RMEASURE", "RMINUTE", "RMONTH", "RNUMBER",
                    "RORDNUMBER", "RPHONE", "RPHONENUMBER", "RPOSSIBLEDATE",
                    "RSECOND", "RTIME", "RYEAR", "RYEARAGE", "SCHOOL",
                    "SPECIALCALL", "SSN", "TDATE", "TELPREFIX", "TNUMBER",
                    "TPHONE", "TTIME", "TTIMEPERIOD", "TURLEMAIL", "VEHICLE",
                    "WEEKDAY", "YEAR"));

    /**
     * Mapped under PORTUGUESE. It has FIRST but no LAST, so for the same name results differ by
     * language: LAST is reserved under ITALIAN and SPANISH but not under PORTUGUESE.
     */
    public static List<String> portugueseReservedNames = new ArrayList<String>(
            Arrays.asList("CAPLET", "CLCURRENCY", "COMPCMPND", "COUNTRY",
                    "CURRENCY_SYMBOL", "CURRENCY_UNIT", "DIGIT", "EMAIL",
                    "FIRST", "LOC", "MIDDLEINITIAL", "MISCEALLANEOUS", "MONTH",
                    "ORGCMPND", "ORGKEY", "ORGNAME", "ORGSUFF", "PEMAIL",
                    "PERSONN", "PPHONE", "PSSN", "PTITLE", "QUANTITY", "TDATE",
                    "TTIME", "TURL", "UNIT", "UNITAREA", "UNITELECTRIC",
                    "UNITFREQ", "UNITLENGTH", "UNITPRESSURE", "UNITTEMP",
                    "UNITTIME", "UNITVELOCITY", "UNITVOLUME", "UNITWEIGHT",
                    "URL", "WEEKDAY", "WORD_NUM", "WORD_NUMC", "ZIPCODE"));

    /**
     * Mapped under RUSSIAN. Seven of its nine entries also appear in the Finnish list: ADJECTIVE,
     * DIGIT, NOUN, NPN, PNOUN, TDATE and WEEKDAY.
     */
    public static List<String> russianReservedNames = new ArrayList<String>(
            Arrays.asList("ADJECTIVE", "DIGIT", "MONTHSGEN", "NOUN", "NPN",
                    "NUMYEAR", "PNOUN", "TDATE", "WEEKDAY"));

    /**
     * Mapped under SPANISH. It shares WRONGPERSON with the German list.
     */
    public static List<String> spanishReservedNames = new ArrayList<String>(
            Arrays.asList("CAPLET", "CITY", "CLCURRENCY", "COMPCMPND",
                    "COUNTRY", "CURRENCY_SYMBOL", "CURRENCY_UNIT", "DIGIT",
                    "EMAIL", "FAMILYREL", "FIRST", "FULLNAME", "LAST", "LOC",
                    "MIDDLEINITIAL", "MISCEALLANEOUS", "MONTH",
                    "NOUN_GROUPCLASSIFIER", "ORGCMPND", "ORGKEY", "ORGNAME",
                    "ORGSUFF", "PEMAIL", "PERSONN", "PPHONE", "PRICENUM",
                    "PSSN", "PTITLE", "QUANTITY", "STATE", "TDATE", "TTIME",
                    "TURL", "UNIT", "UNITAREA", "UNITELECTRIC", "UNITFREQ",
                    "UNITLENGTH", "UNITPRESSURE", "UNITTEMP", "UNITTIME",
                    "UNITVELOCITY", "UNITVOLUME", "UNITWEIGHT", "URL",
                    "WEEKDAY", "WORD_NUM", "WRONGPERSON", "ZIPCODE"));

    /**
     * Each call puts all thirteen language keys again with the current static list references and
     * returns this instance's live map, not a copy. Repeated calls do not grow the map, because
     * put replaces the value of an existing key. A call does restore any of these keys that a
     * caller removed, and points a key at a static list that was reassigned since the last call.
     * Keys a caller added under other names are kept.
     */
    public Map<String, List<String>> getLanguageReservedNameMap() {

        // Keys are upper-case English language names, so a caller holding "English" or a localized
        // name must convert it first, or get returns null.
        languageReservedNameMap.put("ENGLISH", englishReservedNames);
        languageReservedNameMap.put("CHINESE", chineseReservedNames);
        languageReservedNameMap.put("FINNISH", finnishReservedNames);
        languageReservedNameMap.put("TURKISH", turkishReservedNames);
        languageReservedNameMap.put("DUTCH", dutchReservedNames);
        languageReservedNameMap.put("FRENCH", frenchReservedNames);
        languageReservedNameMap.put("GERMAN", germanReservedNames);
        languageReservedNameMap.put("JAPANESE", japaneseReservedNames);
        languageReservedNameMap.put("KOREAN", koreanReservedNames);
        languageReservedNameMap.put("ITALIAN", italianReservedNames);
        languageReservedNameMap.put("PORTUGUESE", portugueseReservedNames);
        languageReservedNameMap.put("RUSSIAN", russianReservedNames);
        languageReservedNameMap.put("SPANISH", spanishReservedNames);

        return languageReservedNameMap;
    }

}
