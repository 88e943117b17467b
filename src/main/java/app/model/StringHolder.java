package app.model;

import d.a.b0.o;
import d.a.e0;
import d.a.u;

public class StringHolder extends u implements e0 {
   public String text;
   public StringHolder() {
      if (this instanceof o) {
         ((o)this).b();
      }

   }

   public void setText(String text) {
      this.text = text;
   }

   /**
    * Goes through getText rather than the field, so a subclass overriding getText changes both.
    */
   public String getDisplayText() {
      return this.getText();
   }

   public String getText() {
      return this.text;
   }
}
