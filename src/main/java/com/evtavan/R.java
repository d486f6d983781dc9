package com.evtavan;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black=0x7f050021;

    public static int ic_launcher_background=0x7f050060;

    public static int purple_200=0x7f0502f9;

    public static int purple_500=0x7f0502fa;

    public static int purple_700=0x7f0502fb;

    public static int teal_200=0x7f050308;

    public static int teal_700=0x7f050309;

    public static int white=0x7f05030c;
  }

  public static final class drawable {
    private drawable() {}

    public static int actualizar=0x7f070078;

    public static int analizar=0x7f070079;

    public static int configuracion=0x7f070084;

    public static int entrar=0x7f07008a;

    public static int ic_launcher_background=0x7f070095;

    public static int ic_launcher_foreground=0x7f070096;

    public static int informar=0x7f0700a0;

    public static int portada=0x7f0700e9;

    public static int portada_dos=0x7f0700ea;

    public static int salir=0x7f0700eb;

    public static int tutor=0x7f0700ef;

    public static int wifi_bajada=0x7f0700f0;

    public static int wifi_subida=0x7f0700f1;
  }

  public static final class id {
    private id() {}

    public static int Tabla=0x7f08000e;

    public static int button_no=0x7f08005a;

    public static int button_si=0x7f08005b;

    public static int text_1=0x7f08019b;
  }

  public static final class layout {
    private layout() {}

    public static int dialogo=0x7f0b002d;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f0d0000;

    public static int ic_launcher_foreground=0x7f0d0001;

    public static int ic_launcher_round=0x7f0d0002;
  }

  public static final class string {
    private string() {}

    public static int app_name=0x7f0f001c;
  }

  public static final class style {
    private style() {}

    public static int Theme_Evtavan=0x7f100227;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules=0x7f120000;

    public static int data_extraction_rules=0x7f120001;

    public static int network_security_config=0x7f120002;
  }
}
