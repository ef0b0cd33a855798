/*
 * Exercises LanguageHelper's locale fallbacks, the sorting of languages by bundle-translated or
 * native names, paging of the sorted set, and LanguageComparator. Paging reads limit and offset
 * from the request most recently run through ValidationFilter, so each paging step first calls
 * request with a query, and noPaging runs an empty one after every test so no limits carry into
 * the next.
 */
package oracle.tas.rest.common.utils;

import static org.junit.Assert.assertEquals;

import com.sun.jersey.core.header.InBoundHeaders;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.WebApplicationFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeSet;

import oracle.tas.rest.common.filters.ValidationFilter;
import oracle.tas.rest.common.service.MBeanHelper;
import oracle.tas.rest.common.service.TasRestConfigMBean;
import oracle.tas.rest.model.Language;
import oracle.tas.rest.model.Languages;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Language fallbacks, localized and collated language names with order-by, and paging them.
 */
public class LanguageHelperTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // The config MBean is registered once before any test runs the helpers.
        MBeanHelper.getMBeanManager().createMBean(TasRestConfigMBean.class);
    }

    @After
    public void noPaging() {
        request("");
    }

    private static void request(String query) {
        // Filters a GET for /languages with the given query; RestParamValidator.newValidator()
        // called afterwards sees that query's limit and offset.
        new ValidationFilter() { }.filter(new ContainerRequest(WebApplicationFactory.createWebApplication(), "GET", URI.create("http://127.0.0.1/"),
            URI.create("http://127.0.0.1/languages" + query), new InBoundHeaders(), null));
    }

    /**
     * The name starts equal to the id, so a translated name shows that the bundle replaced it.
     */
    private static Language lang(String id, String nativeName) {
        Language l = new Language();
        l.setId(id);
        l.setName(id);
        l.setNativeName(nativeName);
        return l;
    }

    /**
     * Keeps the collection's iteration order, which is what the sorting assertions compare.
     */
    private static List<String> ids(Collection<Language> langs) {
        List<String> l = new ArrayList<String>();
        for (Language lang : langs) {
            l.add(lang.getId());
        }
        return l;
    }

    @Test
    public void fallbacksGoFromCountryToLanguageToEnglish() {
        // fr_CA adds fr right after it; German follows; the explicit French is already listed so
        // it is not repeated; English closes the list.
        assertEquals(Arrays.asList("fr_CA", "fr", "de", "en"), Arrays.asList(LanguageHelper.getLanguagesFromLocales(
            Arrays.asList(Locale.CANADA_FRENCH, Locale.GERMAN, Locale.FRENCH)).getArray()));
        // A wildcard locale yields English alone, and the German after it is not added.
        assertEquals(Arrays.asList("en"), Arrays.asList(LanguageHelper.getLanguagesFromLocales(
            Arrays.asList(new Locale("*"), Locale.GERMAN)).getArray()));
        // the object of the first matching language, else the English one
        List<Locale> objects = Arrays.asList(Locale.GERMAN, Locale.ENGLISH, Locale.FRENCH);
        // The object whose language matches fr_CA's language is chosen; Japanese matches none, so
        // the English object is returned.
        assertEquals(Locale.FRENCH, LanguageHelper.getObjectFromLocales(Arrays.asList(Locale.CANADA_FRENCH), objects));
        assertEquals(Locale.ENGLISH, LanguageHelper.getObjectFromLocales(Arrays.asList(Locale.JAPANESE), objects));
    }

    @Test
    public void localizedNamesSortedAndPaged() {
        ResourceBundle german = new ListResourceBundle() {
            protected Object[][] getContents() {
                // "spanisch" is lowercase, so collation rather than case decides where it lands.
                return new Object[][] { { "en", "Englisch" }, { "fr", "Französisch" }, { "de", "Deutsch" },
                                        { "es", "spanisch" } };
            }

            public Locale getLocale() {
                return Locale.GERMAN;
            }
        };
        Languages languages = new Languages();
        languages.setItems(Arrays.asList(lang("en", "English"), lang("fr", "Français"), lang("de", "Deutsch"),
                                         lang("es", "español")));

        TreeSet<Language> byName = LanguageHelper.getSortedLocalizedLanguageNames(languages, german, "name");
        // Ordered by translated name: Deutsch, Englisch, Französisch, spanisch.
        assertEquals(Arrays.asList("de", "en", "fr", "es"), ids(byName));
        assertEquals("Französisch", byName.toArray(new Language[0])[2].getName());
        // desc reverses the translated order; for the default below, a plain String comparison
        // would put Français before español, since uppercase letters have lower code points.
        assertEquals(Arrays.asList("es", "fr", "en", "de"),
                     ids(LanguageHelper.getSortedLocalizedLanguageNames(languages, german, "name:desc")));
        // default and unknown order-by: native name ascending, collated (español before Français)
        assertEquals(Arrays.asList("de", "en", "es", "fr"),
                     ids(LanguageHelper.getSortedLocalizedLanguageNames(languages, german, "bogus")));

        // Offset is zero-based: from de, en, fr, es, offset 1 with limit 2 yields en and fr.
        request("?limit=2&offset=1");
        assertEquals(Arrays.asList("en", "fr"), ids(LanguageHelper.extractLanguagePage(byName, RestParamValidator.newValidator())));
        // Offset 3 leaves one item, so a page can be shorter than the limit, also when the limit
        // exceeds the set.
        request("?limit=2&offset=3");
        assertEquals(Arrays.asList("es"), ids(LanguageHelper.extractLanguagePage(byName, RestParamValidator.newValidator())));
        request("?limit=9&offset=3");
        assertEquals(Arrays.asList("es"), ids(LanguageHelper.extractLanguagePage(byName, RestParamValidator.newValidator())));
        // Without an offset paging starts at the first item, and limit 9 returns all four.
        request("?limit=9");
        assertEquals(4, LanguageHelper.extractLanguagePage(byName, RestParamValidator.newValidator()).size());
    }

    @Test
    public void comparatorOrdersLocalesByCollatedNativeName() {
        oracle.tas.rest.model.Locale a = new oracle.tas.rest.model.Locale();
        // By code point É comes after F, but French collation compares it like E, so ascending
        // puts Éire first.
        a.setNativeName("Éire");
        oracle.tas.rest.model.Locale b = new oracle.tas.rest.model.Locale();
        b.setNativeName("Fiji");
        // A null order-by means native name ascending; "nativeName:desc" reverses it.
        LanguageComparator asc = new LanguageComparator(Locale.FRENCH, null);
        assertEquals(true, asc.compare(a, b) < 0);
        assertEquals(true, new LanguageComparator(Locale.FRENCH, "nativeName:desc").compare(a, b) > 0);
    }
}
