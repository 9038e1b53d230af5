package iut.qwirkle.qwirklemobile;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int param_bg = 2131034191;
        public static int param_card = 2131034192;
        public static int param_icon = 2131034193;
        public static int param_icon_bg = 2131034194;
        public static int param_text = 2131034195;
        public static int purple_200 = 2131034204;
        public static int purple_500 = 2131034205;
        public static int purple_700 = 2131034206;
        public static int white = 2131034223;

        private color() {
        }
    }

    public static final class drawable {
        public static int argent = 2131165263;
        public static int avatar0 = 2131165264;
        public static int avatar1 = 2131165265;
        public static int avatar10 = 2131165266;
        public static int avatar2 = 2131165267;
        public static int avatar3 = 2131165268;
        public static int avatar4 = 2131165269;
        public static int avatar5 = 2131165270;
        public static int avatar6 = 2131165271;
        public static int avatar7 = 2131165272;
        public static int avatar8 = 2131165273;
        public static int avatar9 = 2131165274;
        public static int bg = 2131165275;
        public static int bin = 2131165276;
        public static int bot_easy = 2131165277;
        public static int bot_hard = 2131165278;
        public static int bot_medium = 2131165279;
        public static int bronze = 2131165280;
        public static int classement = 2131165289;
        public static int couronne = 2131165309;
        public static int error = 2131165310;
        public static int home_screen = 2131165313;
        public static int ic_gamepad = 2131165320;
        public static int ic_settings = 2131165321;
        public static int or = 2131165335;
        public static int play = 2131165336;
        public static int postit = 2131165337;
        public static int qwirkle = 2131165338;
        public static int qwirkle_logo = 2131165339;
        public static int qwirkle_logo_full = 2131165340;
        public static int tuto = 2131165344;

        private drawable() {
        }
    }

    public static final class font {
        public static int lilita_one = 2131230720;

        private font() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_background = 2131558401;
        public static int ic_launcher_foreground = 2131558402;
        public static int ic_launcher_round = 2131558403;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_home = 2131623964;
        public static int app_name = 2131623965;
        public static int auth_divider_or = 2131623966;
        public static int auth_forgot_password = 2131623967;
        public static int auth_guest_button = 2131623968;
        public static int auth_login_button = 2131623969;
        public static int auth_login_title = 2131623970;
        public static int auth_logout = 2131623971;
        public static int auth_password_label = 2131623972;
        public static int auth_password_placeholder = 2131623973;
        public static int auth_register = 2131623974;
        public static int auth_return = 2131623975;
        public static int auth_username_label = 2131623976;
        public static int auth_username_placeholder = 2131623977;
        public static int btn_ok = 2131623978;
        public static int classee = 2131623986;
        public static int classement_error_default = 2131623987;
        public static int classement_header_player = 2131623988;
        public static int classement_header_rank = 2131623989;
        public static int classement_header_score = 2131623990;
        public static int classement_mode_3d = 2131623991;
        public static int classement_mode_classic = 2131623992;
        public static int classement_mode_cube = 2131623993;
        public static int classement_next = 2131623994;
        public static int classement_previous = 2131623995;
        public static int classement_rank_desc = 2131623996;
        public static int classement_retry = 2131623997;
        public static int classement_search_placeholder = 2131623998;
        public static int classement_title = 2131623999;
        public static int classique = 2131624000;
        public static int creer = 2131624021;
        public static int entrer_un_code = 2131624025;
        public static int filtre_3d = 2131624026;
        public static int filtre_classee = 2131624027;
        public static int filtre_classique = 2131624028;
        public static int filtre_cubes = 2131624029;
        public static int filtre_libre = 2131624030;
        public static int filtre_tous = 2131624031;
        public static int joueurs_format = 2131624034;
        public static int libre = 2131624035;
        public static int pagination_format = 2131624095;
        public static int recherche = 2131624098;
        public static int rejoindre = 2131624099;
        public static int retour = 2131624100;
        public static int salons = 2131624101;
        public static int settings_back = 2131624104;
        public static int settings_color_blind = 2131624105;
        public static int settings_dark_mode = 2131624106;
        public static int settings_language = 2131624107;
        public static int settings_title = 2131624108;
        public static int settings_volume = 2131624109;
        public static int strategie = 2131624114;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_QwirkleMobile = 2131689744;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131820544;
        public static int data_extraction_rules = 2131820545;

        private xml() {
        }
    }
}
