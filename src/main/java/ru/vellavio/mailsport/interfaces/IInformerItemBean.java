/*
 * Defines what an informer item exposes (agenda id, match id, detail text and score string) and
 * the fixed set of sports an item can belong to, each mapped to a rubric type and an image id.
 */
package ru.vellavio.mailsport.interfaces;

import ru.vellavio.mailsport.beans.RubricSport;
import ru.pelraro.sport.R;

public interface IInformerItemBean {

    /**
     * Each constant overrides getRubricType, so a new constant cannot compile without a rubric
     * mapping, while getImageResId needs its own case added by hand.
     */
    public static enum InformerItemType {
        FOOTBALL {
            @Override
            public RubricSport.Type getRubricType() {
                return RubricSport.Type.FOOTBALL;
            }
        },
        HOCKEY {
            @Override
            public RubricSport.Type getRubricType() {
                return RubricSport.Type.HOCKEY;
            }
        },
        BIATHLON {
            @Override
            public RubricSport.Type getRubricType() {
                return RubricSport.Type.BIATHLON;
            }
        };
        
        public abstract RubricSport.Type getRubricType();
        
        public int getImageResId() {
            switch(this) {
                case FOOTBALL : return R.drawable.pic_football;
                case HOCKEY : return R.drawable.pic_hockey;
                case BIATHLON : return R.drawable.pic_biatlon;
                // Not reached by the three current constants; a constant added without a case here
                // gets 0.
                default : return 0;
            }
        }
    };
    
    public long getIAgendaId();
    public InformerItemType getIType();
    public String getIDetail();
    public String getIScore();
    public long getIMatchId();
}
