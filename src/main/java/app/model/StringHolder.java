/*
 * A Realm-stored object wrapping one string. getDisplayText returns the same value as getText.
 */
package app.model;

import io.realm.RealmObject;

public class StringHolder extends RealmObject {
   public String text;
   public StringHolder() {
   }

   public void setText(String text) {
      this.text = text;
   }

   public String getDisplayText() {
      return this.getText();
   }

   public String getText() {
      return this.text;
   }
}
