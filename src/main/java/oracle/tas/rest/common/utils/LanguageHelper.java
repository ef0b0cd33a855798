package oracle.tas.rest.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeSet;

import oracle.tas.dao.jpub.TasVarchar2ListT;
import oracle.tas.rest.common.exceptions.DataAccessException;
import oracle.tas.rest.model.Language;
import oracle.tas.rest.model.Languages;
import oracle.tas.rest.model.Locales;

/**
 * Helpers that turn request locales into fallback lists, pick localized objects, and sort and page
 * language lists.
 */
public class LanguageHelper {
    
    public static final String DEFAULT_LANGUAGE = "en";

    /**
     * Given a Map of locales, choose the first one and return its language.  This is useful for picking
     * Accept-Language when we don't support translations.
     *
     * @param locales
     * @return the language of the first locale, or the default language
     */
    public static String getLanguageFromLocales(Collection<Locale> locales) {
        String language = null;
        // Only the first locale is considered. An empty list or the wildcard "*" yields
        // DEFAULT_LANGUAGE.
        if (locales.isEmpty()) {
            language = DEFAULT_LANGUAGE;
        } else {
            language = locales.iterator().next().getLanguage();
            if (language.equals("*")) {
                language = DEFAULT_LANGUAGE;
            }
        }
        return language;
    }
    
    /**
     * Given a list of objects containing a "getLanguage" method and locales, strip out the best objects corresponding to
     * those locales.  This is just a generics thing.
     * 
     * @param <T>
     * @param locales
     * @param availableObjects
     * @return the best matching object
     */
    public static <T>T getObjectFromLocales(Collection<Locale> locales, Collection<T> availableObjects) {
         // Starts as the first available object and is replaced by the last "en" object met in the
         // scan, so with no match English beats list order. An empty availableObjects gives null.
         T defaultObject = availableObjects!=null && availableObjects.size()>0 ? availableObjects.iterator().next() : null;
         
         // If no locale is given, use US English.
         if (locales == null || locales.isEmpty()) {
             locales = new ArrayList<Locale>();
             locales.add(Locale.US);
         }

         try 
         {
             // Locales are tried in order and the first matching object wins. For locales [fr_CA,
             // de] against objects [de, fr] the result is fr, since only the language part is
             // compared.
             for(Locale loc : locales)
             {
                 String lang = loc.getLanguage();
                 if ( lang==null )
                 {
                     continue ;
                 }

                 lang = (lang.equals("*")==true) ? DEFAULT_LANGUAGE : lang ;
                 for(T o: availableObjects)
                 {
                     // Each object must expose a public no-argument getLanguage returning a
                     // String. Any reflection failure becomes DataAccessException.
                     String l = (String)(o.getClass().getMethod("getLanguage")).invoke(o);
                     if (l==null)
                     {
                         continue ;
                     }
                     if (l.equals("en")) 
                     {
                         defaultObject=o;
                     }
                     // Lower-casing with Locale.US keeps the match independent of the default
                     // locale's case rules.
                     if (l.toLowerCase(Locale.US).equals(lang.toLowerCase(Locale.US)))
                     {
                         return o ;
                     }
                 }
             }
     
         } catch(Exception e) 
         {
             throw new DataAccessException(e);   
         }
         return defaultObject ;   
     }
    
    /** 
     * Perform some preprocessing on the list of locales provided by the server.  Enforce a fallback scheme from
     * more specific to least specific (e.g. fr-CA->fr->en) so that we still get a good result even if the system
     * lacks some resources in a particular locale.
     * 
     * @param locales
     * @return An array list of locales with the appropriate fallback rules
     */
     public static ArrayList <Locale> PreprocessLanguagesForFallbacks(List<Locale> locales) {
         // For [fr_CA, de] the result is [fr_CA, fr, de, en]. Duplicates are kept out, so [fr_CA,
         // fr] gives [fr_CA, fr, en].
         ArrayList <Locale> languages =  new ArrayList <Locale>();
         Locale defaultLocale = new Locale(DEFAULT_LANGUAGE);
                   
         // The pecking order is a->b->c->d for 'a;b;c;d'
         // This is so that if the resource is not localized into a particular locale, a
         // fallback mechanism kicks in to search for the default one (ex:for 'fr-CA',
         // 'fr-CA' is searched first, if not then 'fr' and if not then 'en').

         if (locales.isEmpty()) {
             languages.add(defaultLocale);        
         } else {
             String language = locales.get(0).getLanguage();
             // A wildcard first entry discards the rest of the list and leaves only the default.
             if (language.equals("*")) {
                 languages.add(defaultLocale);        
             } else {
                 Object[] requestLanguagesArr = locales.toArray();
                 for (Object obj: requestLanguagesArr) 
                 {
                     Locale loc = (Locale) obj;
                     if (! languages.contains(loc)) {
                         languages.add(loc);        
                     }
                     if ((loc.getCountry() != null) && (! loc.getCountry().isEmpty())) {
                         // Add the language as well in case country-specific tables
                         // don't have the resource.
                         Locale languageOnly = new Locale(loc.getLanguage());
                         if (! languages.contains(languageOnly)) {
                             languages.add(languageOnly);                
                         }
                     }            
                 }
            }
         }
         
         // Finally, add the default language unless we already have it.
         // This is the fallback of last resort.
         if ((languages.isEmpty())||(languages.contains(defaultLocale)==false)) {
             languages.add(defaultLocale);        
         }  
         return languages ;   
     }

     /**
      * Get a list of languages from the locales that we support.  Does some pre-processing specific to fallbacks for MDS files.
      * @param locales
      * @return the language list
      */
     public static TasVarchar2ListT getLanguagesFromLocales(List<Locale> locales) {
         ArrayList <Locale> languagesLocale = PreprocessLanguagesForFallbacks(locales);

         ArrayList <String> languages = new ArrayList<String>();

         for(Locale language:languagesLocale)
         {
             // Locale.toString gives names such as fr_CA, fr and en.
             languages.add(language.toString());
         }
         return new TasVarchar2ListT(languages.toArray(new String[languages.size()]));
    }
     
     /**
      * Splits at the first underscore: "fr_CA" gives fr/CA and "fr" gives fr. Null, empty, "_CA"
      * and "fr_" give null.
      */
     public static Locale convertStringToLocale(String language) {
         Locale locale = null;
         try {
             if ((language == null) || (language.isEmpty())) {
                 return null;
             } else {
                 int index = language.indexOf('_');
                 if (index == -1) {
                     locale = new Locale (language);
                 } else if ((index == (language.length()-1)) ||  (index == 0)) {
                     locale = null;
                 } else {
                     locale = new Locale (language.substring(0, index), language.substring(index+1));
                 }
             }
         } catch (Exception e) {
             locale = null;
         }
         return locale;
     }

     /**
      * Given a ResourceBundle containing localized language names, map the Languages object to replace the names of the
      * individual Language objects that it contains with German (or whatever the desired locale is) names.  We also sort
      * the array that is passed in here according to the passed in bundle.
      * 
      * @param languages
      * @param bundle
      * @param orderBy
      * @return A TreeSet object with name set to the localized version of the name.
      */
     public static TreeSet<Language> getSortedLocalizedLanguageNames(Languages languages, ResourceBundle bundle, String orderBy) {
         LanguageComparator langComp = new LanguageComparator(bundle.getLocale(),orderBy);
         // The TreeSet drops any element the comparator finds equal to one already added, so two
         // entries with the same collated name keep only the first.
         TreeSet<Language> sortedLangSet = new TreeSet<Language>(langComp);
         for(Language lang: languages.getItems()) {
             // getString throws MissingResourceException when the id has no entry. The input
             // Language is renamed in place before a copy is added.
             String localizedName = bundle.getString(lang.getId());
             lang.setName(localizedName);
             sortedLangSet.add(new Language(lang));  
         }
         return sortedLangSet;
     }

     /**
      * Given a ResourceBundle containing localized language names, map the Locale object to replace the names of the
      * individual Locale objects that it contains with German (or whatever the desired locale is) names.  We also sort
      * the list that is passed according to the passed-in bundle and return the sorted and translated set.
      * 
      * @param locs
      * @param bundle
      * @param orderBy
      * @return A TreeSet object with name set to the localized version of the name.
      */
     public static TreeSet<oracle.tas.rest.model.Locale> getSortedLocalizedLocaleNames(Locales locs, ResourceBundle bundle, String orderBy) {
         LanguageComparator locComp = new LanguageComparator(bundle.getLocale(),orderBy);
         TreeSet<oracle.tas.rest.model.Locale> sortedLocSet = new TreeSet<oracle.tas.rest.model.Locale>(locComp);
         for(oracle.tas.rest.model.Locale loc: locs.getItems()) {
             String localizedName = bundle.getString(loc.getId());
             loc.setName(localizedName);
             sortedLocSet.add(new oracle.tas.rest.model.Locale(loc));  
         }
         return sortedLocSet;
     }
     
     /**
      * Extract the page of the sorted set described by the validator's limit and offset.
      * @param <T>
      * @param sortedSet
      * @param validator
      * @return the elements of the requested page
      */
     public static <T>Collection<T> extractLanguagePage(TreeSet<T> sortedSet, RestParamValidator validator) {
         Collection <T> page = null;
         
         // No limit returns the whole sorted set.
         if (validator.getParsedLimit() == null) {
             page = new ArrayList<T>(sortedSet);
         } else {         
             int iLimit = validator.getParsedLimit().intValue();
             // A missing offset means 0.
             int iOffset = (validator.getParsedOffset() == null)?0:validator.getParsedOffset().intValue();
 
             int maxIdx = 0;
             // A limit at least as large as the set with no offset returns everything. Otherwise,
             // with 10 elements and limit 3, offset 4 gives indexes 4..6, offset 8 gives 8..9, and
             // offset 12 gives nothing; with limit 20, offset 8 gives 8..9.
             if (iLimit < sortedSet.size() || iOffset > 0) {
                 if ((iLimit+iOffset) <= sortedSet.size()) {
                     maxIdx = iOffset+iLimit-1;
                     page = new ArrayList<T>(iLimit);
                 } else {
                     maxIdx = sortedSet.size()-1;
                     int pageSize = ((iOffset <= sortedSet.size()) ? (sortedSet.size()-iOffset) : 0);
                     page = new ArrayList<T>(pageSize);
                 }
                 // The array follows the set's sort order, so indexes match page positions.
                 T [] array = sortedSet.toArray((T[]) new Object[sortedSet.size()]);
                 for (int idx = iOffset; idx <= maxIdx; idx++) {
                     page.add(array[idx]);
                 }
             } else {
                 page = new ArrayList<T>(sortedSet);
             }
         }
         return page;
    }
 }
