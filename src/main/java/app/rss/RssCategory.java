/*
 * Lists the marketplace feed categories, each with a display title, a Section and a site path, and
 * builds per-city feed URLs and push topic names from these and the fixed URL parts.
 */
package app.rss;

import app.enums.City;

public enum RssCategory {

   FURNITURE("Furniture", Section.MARKET, "useful-stuff/marketplace/furniture2"),
   CLOTHES("Clothes", Section.MARKET, "useful-stuff/marketplace/clothes2"),
   ELECTRONICS("Electronics", Section.MARKET, "useful-stuff/marketplace/electronic-stuff2"),
   BOOKS("Books", Section.MARKET, "useful-stuff/marketplace/books2"),
   BIKES("Bikes", Section.MARKET, "useful-stuff/marketplace/bikes"),
   SKIS("Skis", Section.MARKET, "useful-stuff/marketplace/ski-and-snow"),
   TICKETS("Tickets", Section.MARKET, "useful-stuff/marketplace/tickets-for-events"),
   OTHER("Market (misc.)", Section.MARKET, "useful-stuff/marketplace/other2"),
   DEALS("Deals", Section.MARKET, "useful-stuff/deals"),
   HOUSING("Housing", Section.MARKET, "useful-stuff/housing2"),
   TANDEMS("Language Tandems", Section.MARKET, "useful-stuff/tandem2");

   private final Section section;
   private final String title;
   public final String urlPrefix = "https://";
   public final String domain = "expatlounge.example/";
   public final String rssModifier = "?format=feed&type=rss";
   public final String sectionPath;

   RssCategory(String title, Section section, String sectionPath) {
      this.title = title;
      this.section = section;
      this.sectionPath = sectionPath;
   }

   public Section getSection() {
      return section;
   }

   public String getTitle() {
      return title;
   }

   /**
    * Joins scheme, the city constant's name, a dot, the domain, the section path and the feed
    * query; the city name is used as is, not lowercased, so the host's casing follows the City
    * constant.
    */
   public String getUrl(City city) {
      return urlPrefix + city.name() + "." + domain + sectionPath + rssModifier;
   }

   /**
    * The topic is city, section and category names joined by underscores, e.g. a city constant C
    * with FURNITURE gives C_MARKET_FURNITURE, so renaming any of these constants changes the topic
    * string.
    */
   public String getPushTopic(City city) {
      return city.name() + "_" + section.name() + "_" + name();
   }

   public enum Section { MARKET, GROUPS, INVALID }
}
